/*
 * Lays out a list of block cards as a two-column grid inside one RecyclerView item. The
 * constructor finds the block container in the item view. Each bind() call clears that container
 * and rebuilds it, filling one row layout with a left and a right card before starting a new row.
 * Each card loads its image through the shared image loader, and a tap goes to openDeepLink.
 */
package app.genericmodule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.blocks.BlockCardData;

import app.data.BaseViewModel;
import logging.Logger;
import app.resources.Res;
import app.util.DeepLinkHandler;
import app.util.GlideImageLoader;

import java.util.List;

import koin.locator.ServiceLocator;

public class BlockCardViewHolder extends RecyclerView.ViewHolder  {

    public Activity activity;
    public GlideImageLoader imageLoader;
    private LayoutInflater inflater;
    private LinearLayout blockContainer;


    public BlockCardViewHolder(View itemView, Activity mainActivity) {
        super(itemView);

        this.activity = mainActivity;

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);
        imageLoader  = ServiceLocator.get(GlideImageLoader.class);

        CardView card = (CardView) itemView.findViewById(Res.IdRes.block_card);
        blockContainer = (LinearLayout) itemView.findViewById(Res.IdRes.block_container);
    }



    /**
     * Only links that DeepLinkHandler accepts as deep links are opened; any other link is just
     * logged, so tapping that card does nothing visible.
     */
    private void openDeepLink(BlockCardData item, View view)
    {
        // route deep link

        if (DeepLinkHandler.isDeepLink(item.link))
        {
            DeepLinkHandler.openDeepLink(item.link, activity);
        }
        else
        {
            ServiceLocator.get(Logger.class).log("isDeepLink", 'e', "is not a deeplink= " + item.link);
        }
    }


    public void bind(List<BlockCardData> blockCards, String header) {

        // Clearing first stops a rebound holder from stacking the previous list's rows under the
        // new ones. An empty list leaves the container empty and the header text unchanged.
        blockContainer.removeAllViews();
        inflater = LayoutInflater.from(activity);
        View rowLayout = null;
        LinearLayout columnDataLayoutLeft = null;
        LinearLayout columnDataLayoutRight = null;

        int columnCount = 2; // always two column layout
        int tempColumnCount = 0; // temp column count

        for (BlockCardData item : blockCards) {

            if (rowLayout == null) {

                rowLayout = inflater.inflate(Res.LayoutRes.block_card_row, null, false);
                columnDataLayoutLeft = (LinearLayout) rowLayout.findViewById(Res.IdRes.column_left);
                columnDataLayoutRight = (LinearLayout) rowLayout.findViewById(Res.IdRes.column_right);
            }

            // remove parent rowlayout from its parent view before assigning new parent
            if (rowLayout.getParent() != null)
                ((ViewGroup) rowLayout.getParent()).removeView(rowLayout);

            View view = inflater.inflate(Res.LayoutRes.block_card_item, null, false);

            TextView tv_title = (TextView) itemView.findViewById(Res.IdRes.block_title);
            ImageView imageView = (ImageView) view.findViewById(Res.IdRes.block_image);

            tv_title.setText(header);

            // card image
            imageLoader.loadUrlSafely(activity, item.image, imageView);

            // The same row is added once for each of its cards, so from the second card of a row
            // on it already has a parent. The detach step above lets addView accept it again,
            // because Android refuses a child that still has a parent.
            blockContainer.addView(rowLayout);

            // add accessibilty data
            view.setContentDescription(item.qaId);

            // add click listeners
            view.setOnClickListener((View view1) -> {
                openDeepLink(item, view1);
            });

            // With three cards, the first two fill the left and right of row one. The count then
            // reaches two, and resetting rowLayout makes the third card inflate row two and go on
            // its left, leaving that row's right column empty.
            if (tempColumnCount == 0) {
                columnDataLayoutLeft.addView(view);
            } else {
                columnDataLayoutRight.addView(view);
            }

            tempColumnCount++;

            if (tempColumnCount == columnCount) {
                tempColumnCount = 0;
                rowLayout = null;
            }
        }

    }
}
