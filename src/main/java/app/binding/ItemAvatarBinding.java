/*
 * Binds the itemAvatar layout, whose root is a ConstraintLayout, and exposes its icon image. bind
 * requires both the avatarIcon and avatarInitial views. The initial TextView is checked and passed
 * to the constructor, but no field keeps it, so callers must look it up themselves.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ids.IdResources;
import res.LayoutIds;

public final class ItemAvatarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView icon;

    private ItemAvatarBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
            @NonNull TextView initial) {
        this.rootView = rootView;
        this.icon = icon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.itemAvatar, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemAvatarBinding bind(@NonNull View rootView) {
        int id = IdResources.avatarIcon;
        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = IdResources.avatarInitial;
            TextView initial = ((TextView) ViewBindings.findChildViewById(rootView, id));
            if (initial != null) {
                // The root cast runs only after both lookups succeed, so a missing child is
                // reported before a wrong root type would be detected.
                return new ItemAvatarBinding((ConstraintLayout) rootView, icon, initial);
            }
        }
        // Example: when the icon is found but the initial is not, id is avatarInitial here; when
        // the icon itself is missing, id is still avatarIcon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
