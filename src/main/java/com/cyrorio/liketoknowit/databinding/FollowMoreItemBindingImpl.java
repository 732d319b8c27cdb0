/*
 * Holds the views of one follow_more_item row under a FrameLayout root: a clickable area, the
 * follow/share menu button view, the follower count, the avatar image and the display name. The
 * layout carries no data expressions, so the binding only finds these views once, through
 * mapBindings and sViewsWithIds. Its rebind cycle just resets the dirty flag. Callers set text,
 * images and listeners on the public fields directly.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Data-binding form of follow_more_item, the class DataBinderMapperImpl creates for this layout. The
 * screens use FollowMoreItemBinding, a final ViewBinding class, so this binding holds
 * the same views itself.
 */
public class FollowMoreItemBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 5 follow the order of these puts. The constructor's casts read the same
        // slots, so changing one number here means changing its cast too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clickable_area, 1);
        sViewsWithIds.put(R.id.follow_button, 2);
        sViewsWithIds.put(R.id.follower_count, 3);
        sViewsWithIds.put(R.id.profile_avatar, 4);
        sViewsWithIds.put(R.id.profile_display_name, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout clickableArea;
    @NonNull
    public final com.cyrorio.liketoknowit.compose.followandmenubutton.xmlviews.FollowShareMenuButtonsXmlView followButton;
    @NonNull
    public final android.widget.TextView followerCount;
    @NonNull
    public final com.cyrorio.liketoknowit.widgets.RsGlideImageView profileAvatar;
    @NonNull
    public final android.widget.TextView profileDisplayName;

    public FollowMoreItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 6 covers the root in slot 0 plus the five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FollowMoreItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag below then records this binding on the
        // root view.
        this.mboundView0.setTag(null);
        this.clickableArea = (android.widget.LinearLayout) bindings[1];
        this.followButton = (com.cyrorio.liketoknowit.compose.followandmenubutton.xmlviews.FollowShareMenuButtonsXmlView) bindings[2];
        this.followerCount = (android.widget.TextView) bindings[3];
        this.profileAvatar = (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[4];
        this.profileDisplayName = (android.widget.TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this layout defines and means everything is stale. It
                // replaces any earlier value, including the all-ones starting value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // No binding expressions.
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
