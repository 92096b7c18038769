/*
 * Recycler row holder that finds a title, a subtitle and a button in the row view, gives each one
 * the typeface from FontLoader, and turns a tap anywhere on the row into an event on the given
 * subject.
 */
package app.genericmodule;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Res;
import app.util.FontLoader;
import subjects.BehaviorSubject2;

public class StockItemHolder extends RecyclerView.ViewHolder {
    private TextView primaryText;
    private TextView secondaryText;
    private Button actionButton;


    public StockItemHolder(View rowView, Context context, BehaviorSubject2 clickSubject) {
        super(rowView);

        primaryText = (TextView) rowView.findViewById(Res.IdRes.item_title);
        primaryText.setTypeface(FontLoader.loadTypeface(context));

        secondaryText = (TextView) rowView.findViewById(Res.IdRes.item_subtitle);
        secondaryText.setTypeface(FontLoader.loadTypeface(context));

        actionButton = (Button) rowView.findViewById(Res.IdRes.item_button);
        actionButton.setTypeface(FontLoader.loadTypeface(context));

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is always true, so subscribers learn only that some row was tapped,
                // not which row it was or where it sits.
                clickSubject.onNext(true);
            }
        });
    }

}
