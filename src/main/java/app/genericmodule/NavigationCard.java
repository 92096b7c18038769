/*
 * Binds one generic module, fetched from the module repository by adapter position, into a card
 * with an optional title, subtitle, background color and image. The view type given at
 * construction decides the image part: 10 binds a media image, 9 binds a navigation image, and any
 * other value binds no image. The view type also sets the name passed to DeepLinkHandler when the
 * card is tapped. bind() has to run each time the holder is shown, because it reloads the module
 * for the holder's current position.
 */
package app.genericmodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.api.GenericModuleApi;
import app.resources.Res;
import app.util.AppUtils;
import app.util.Compat;
import app.util.DeepLinkHandler;
import app.util.FontLoader;
import app.util.GlideImageLoader;

/**
 * Holds a media or navigation module card.
 */
public class NavigationCard extends RecyclerView.ViewHolder {


    private Activity activity;
    private GenericModuleApi moduleRepository;
    public CardView card;

    // media - simple image
    // text title, text subtitle

    // views
    private LinearLayout container;
    private RelativeLayout imageLayout;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;


    //data
    private String viewTypeName = "";
    private int viewType;
    private Context context;
    private GenericModuleData module;



    /**
     * The context must be an Activity, because it is cast and then used for display metrics and
     * routing. viewType 10 is named Media and every other value Navigation.
     */
    public NavigationCard(int viewType, View itemView, Context context, GenericModuleApi moduleRepository) {

        super(itemView);
        this.activity = (Activity) context;
        this.context = context;
        this.moduleRepository = moduleRepository;
        this.viewType = viewType;
        this.viewTypeName = (viewType == 10)?"Media":  "Navigation";

    }



    /**
     * Reads the image URL for the current dark-mode setting. An empty URL hides the image.
     * Otherwise the image is shown and, when the flag is set, gets a description built from the qa
     * id.
     */
    private void bindMediaImage(boolean isAccessibilityAdded)
    {
        ImageView imageView;
        imageView = (ImageView) itemView.findViewById(Res.IdRes.media_image);

        // *** -- Show the image when there is a url, hide it otherwise

        boolean isDarkMode = Compat.isDarkMode(context);

        if (module.getImageUrl(isDarkMode).isEmpty())
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The width comes from the default display's metrics, so the image is requested at the
            // full screen width in pixels.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            new GlideImageLoader(activity).loadUrlWithWidth(activity.getApplicationContext(), module.getImageUrl(isDarkMode), imageView, width);

            if (isAccessibilityAdded) // only if module qa id
            {
                imageView.setContentDescription(context.getString(Res.StringRes.image_content_description, module.qaId));
            }
        }

        // -- Fix image view
        int fixedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // -- Reset the size only when neither dimension already has its fixed value
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // For example, a width already at match_parent with a height of 300 px keeps both values,
        // while a 200 px by 300 px view becomes match_parent by wrap_content.
        if (layoutParams.width != fixedWidth && layoutParams.height != fixedHeight)
        {
            layoutParams.width = fixedWidth;
            layoutParams.height = fixedHeight;
            imageView.setLayoutParams(layoutParams);
        }

        // The aspect ratio is applied only when both sides are positive; a zero or negative side
        // leaves the size set above.
        if (module.aspectWidth > 0 && module.aspectHeight > 0 )
            AppUtils.setDialogAspectRatio(activity, imageView, module.aspectWidth, module.aspectHeight);
    }

    /**
     * Unlike the media image, this has no empty-URL check: the layout is always shown and the URL
     * goes straight to loadUrlSafely.
     */
    private void bindNavigationImage(boolean isAccessibilityAdded)
    {
        // image
        ImageView imageView;

        // background
        imageLayout = (RelativeLayout) itemView.findViewById(Res.IdRes.navigation_image_layout);
        imageLayout.setVisibility(View.VISIBLE);

        // *** Navigation image
        imageView = (ImageView) itemView.findViewById(Res.IdRes.navigation_image);
        new GlideImageLoader(activity).loadUrlSafely(activity.getApplicationContext(), module.getImageUrl(Compat.isDarkMode(context)), imageView);

        if (isAccessibilityAdded) // only if module qa id
        {
            imageView.setContentDescription(context.getString(Res.StringRes.image_content_description, module.qaId));
        }
    }

    /**
     * Reads the module field when tapped, so it routes whichever module the latest bind() loaded.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            DeepLinkHandler.routeModuleData(activity, module, viewTypeName);
        }
    };


    /**
     * Looks the module up by the holder's current adapter position. Every string field tested
     * below must be non-null, because equalsIgnoreCase is called on the field itself; an empty
     * string means that part is absent.
     */
    public void bind()
    {
        int position = getAdapterPosition();
        module = moduleRepository.getModuleData(position);
        boolean isLinkAdded = !module.link.equalsIgnoreCase("");
        boolean isQaIdAdded = !module.qaId.equalsIgnoreCase("");
        boolean isTitleAdded = !module.title.equalsIgnoreCase("");
        boolean isSubTitleAdded = !module.text.equalsIgnoreCase("");
        boolean isTitleColorAdded = !module.titleColor.equalsIgnoreCase("");
        boolean isSubTitleColorAdded = !module.textColor.equalsIgnoreCase("");
        boolean isBgColorAdded = !module.bgColor.equalsIgnoreCase("");
        // hasContent tests the title, so a module with a subtitle but no title hides the whole
        // content layout, subtitle included.
        boolean hasContent = !module.title.equalsIgnoreCase("");


        container = (LinearLayout) itemView.findViewById(Res.IdRes.module_container);
        card = (CardView) itemView.findViewById(Res.IdRes.module_card);
        contentLayout = (RelativeLayout) itemView.findViewById(Res.IdRes.module_content);
        titleView = (TextView) itemView.findViewById(Res.IdRes.module_title);
        subtitleView = (TextView) itemView.findViewById(Res.IdRes.module_subtitle);

        titleView.setTypeface(FontLoader.loadRobotoRegular(context));
        subtitleView.setTypeface(FontLoader.loadRobotoRegular(context));

        // *** -- Add formatting and data to views
        // ** Add accessibiity text
        if (isQaIdAdded)
        {
            card.setContentDescription(module.qaId);
        }

        // ** Add click listner
        if (isLinkAdded)
        {
            // The listener is set only when the module has a link; without one, the container gets
            // no listener here.
            container.setOnClickListener(clickListener);
        }

        // ** Add background color
        if (isBgColorAdded)
        {
            card.setBackgroundColor(Color.parseColor(module.bgColor));
        }


        if (hasContent)
        {
            contentLayout.setVisibility(View.VISIBLE);

            // *** Add Title and Subtitle

            if (isTitleAdded)
            {
                titleView.setText(module.title);
                titleView.setVisibility(View.VISIBLE);

                // The same parseColor rule applies; a malformed color string keeps the current
                // text color.
                if (isTitleColorAdded)
                {
                    try
                    {
                        titleView.setTextColor(Color.parseColor(module.titleColor));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }

                if (isQaIdAdded)
                {

                    String titleQaId = context.getString(Res.StringRes.title_content_description, module.qaId);
                    titleView.setContentDescription(titleQaId);
                }
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }

            if (isSubTitleAdded)
            {
                subtitleView.setText(module.text);
                subtitleView.setVisibility(View.VISIBLE);

                // As with the title, a color string that Color.parseColor rejects leaves the
                // subtitle's current color.
                if (isSubTitleColorAdded)
                {
                    try
                    {
                        subtitleView.setTextColor(Color.parseColor(module.textColor));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }

                if (isQaIdAdded)
                {
                    String subtitleQaId = context.getString(Res.StringRes.subtitle_content_description, module.qaId);
                    subtitleView.setContentDescription(subtitleQaId);
                }
            }
            else
            {
                subtitleView.setVisibility(View.GONE);
            }
        }
        else
        {
            contentLayout.setVisibility(View.GONE);
        }

        // *** Media View
        if (viewType == 10)
        {
            bindMediaImage(isQaIdAdded);
        }
        else
        if (viewType == 9)
        {
            bindNavigationImage(isQaIdAdded);
        }
    }
}
