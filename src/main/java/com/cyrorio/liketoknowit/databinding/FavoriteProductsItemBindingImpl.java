/*
 * Binds one favorite product row to its row view model. The constructor maps thirteen view slots,
 * clears the layout's binding tags and schedules a first pass. setViewModel stores a new view
 * model, sets a dirty bit and requests a rebind; executeBindings later reads price, savings, tint
 * and the product's image URL and name into the views. Four small listener classes handle clicks:
 * each holds the current view model and forwards onClick to one of its methods, and the binding
 * caches one instance of each and re-points it on every pass. No observer slots are declared, so
 * changes inside the view model reach the row only through another setViewModel or invalidateAll
 * call.
 */
package com.cyrorio.liketoknowit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;

public class FavoriteProductsItemBindingImpl extends FavoriteProductsItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get the slots after the tagged ones (10,
        // 11 and 12), which is why mapBindings is asked for 13 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frameBG, 10);
        sViewsWithIds.put(R.id.frameFG, 11);
        sViewsWithIds.put(R.id.publisher_view, 12);
    }
    // listeners
    private com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl3 mViewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts;
    /**
     * The four listener fields are filled lazily on the first pass with a non-null view model and
     * reused afterwards; only the value inside each one changes between passes.
     */
    private com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl1 mViewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts;
    private com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl2 mViewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts;
    private com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl mViewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts;

    public FavoriteProductsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FavoriteProductsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares zero local fields, so nothing is registered for observation, which is why
        // onFieldChange simply returns false.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[11]
            , (com.cyrorio.liketoknowit.widgets.RsGlideImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (com.cyrorio.liketoknowit.publishers.AlternatePublisherView) bindings[12]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (com.chauthai.swipereveallayout.SwipeRevealLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tags on the bound views, so the setTag calls in executeBindings start
        // from an empty tag.
        this.heroImage.setTag(null);
        this.menu.setTag(null);
        this.removeFavorite.setTag(null);
        this.rowFG.setTag(null);
        this.shareFavorite.setTag(null);
        this.shopNowButton.setTag(null);
        this.swipeToRevealLayout.setTag(null);
        this.tvPrice.setTag(null);
        this.tvProductDescription.setTag(null);
        this.youSave.setTag(null);
        setRootTag(root);
        // The constructor's invalidateAll replaces the all-ones initial flags with bit 0x2, so the
        // first pass binds values and also sets the fixed tags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 lies in both masks of executeBindings, so a full invalidation rebinds
                // every value and also rewrites the IMAGE and BUTTON tags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits are checked, because the row includes no other layouts.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 2, the id that setViewModel notifies, and returns false for any
        // other id.
        if (2 == variableId) {
            setViewModel((com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel ViewModel) {
        // Unlike the screen binding, this registers no observer, so the row shows changes inside
        // the view model only after this method is called again or invalidateAll runs.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is inside mask 0x3 but not 0x2, so a new view model rebinds values and
            // listeners and leaves the tags alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the row registers no observed fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits under the lock, so changes that arrive during the pass set
            // new bits and are bound in a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start at null or zero; with a null view model every view receives these defaults,
        // including null click listeners and a tint of 0.
        int viewModelBackgroundTint = 0;
        com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel viewModel = mViewModel;
        java.lang.String viewModelSavings = null;
        java.lang.String viewModelItemWishProductImageUrl = null;
        android.text.Spannable viewModelFormattedPrice = null;
        com.cyrorio.liketoknowit.wishcollection.model.Wish viewModelItemWish = null;
        com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem.Item viewModelItem = null;
        com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl3 viewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = null;
        models.ProductDetails viewModelItemWishProductProductDetails = null;
        com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl1 viewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = null;
        com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl2 viewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = null;
        com.cyrorio.liketoknowit.discover.model.Product viewModelItemWishProduct = null;
        com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl viewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = null;
        java.lang.String viewModelItemWishProductProductDetailsName = null;

        // Mask 0x3 covers both the view model bit and the invalidate-all bit, so values are
        // re-read after either one.
        if ((dirtyFlags & 0x3L) != 0) {
                    // Each listener is taken from its field or created once, then setValue points
                    // it at this view model and returns it. A single shop-now instance serves both
                    // heroImage and shopNowButton.
                    if (viewModel != null) {
                        // read viewModel.savings
                        viewModelSavings = viewModel.getSavings();
                        // read viewModel.item
                        viewModelItem = viewModel.getItem();
                        // read viewModel::showMenu
                        viewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = (((mViewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts == null) ? (mViewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = new com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl()) : mViewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts).setValue(viewModel));
                        // read viewModel.getBackgroundTint()
                        viewModelBackgroundTint = viewModel.getBackgroundTint();
                        // read viewModel::removeFavorite
                        viewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = (((mViewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts == null) ? (mViewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = new com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl1()) : mViewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts).setValue(viewModel));
                        // read viewModel::shareFavorite
                        viewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = (((mViewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts == null) ? (mViewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = new com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl2()) : mViewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts).setValue(viewModel));
                        // read viewModel::shopNow
                        viewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = (((mViewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts == null) ? (mViewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts = new com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl.OnClickListenerImpl3()) : mViewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts).setValue(viewModel));
                        // read viewModel.getFormattedPrice()
                        viewModelFormattedPrice = viewModel.getFormattedPrice();
                    }


                    // The product chain is read one link at a time. A null at any link, such as an
                    // item without a wish, leaves every later value null, so the image URL and
                    // description text are bound as null.
                    if (viewModelItem != null) {
                        // read viewModel.item.wish
                        viewModelItemWish = viewModelItem.getWish();
                    }
                    if (viewModelItemWish != null) {
                        // read viewModel.item.wish.product
                        viewModelItemWishProduct = viewModelItemWish.getProduct();
                    }
                    // The image URL and the details object come from the same product, so both
                    // stay null when the product is missing.
                    if (viewModelItemWishProduct != null) {
                        // read viewModel.item.wish.product.imageUrl
                        viewModelItemWishProductImageUrl = viewModelItemWishProduct.getImageUrl();
                        // read viewModel.item.wish.product.productDetails
                        viewModelItemWishProductProductDetails = viewModelItemWishProduct.getProductDetails();
                    }
                    if (viewModelItemWishProductProductDetails != null) {
                        // read viewModel.item.wish.product.productDetails.name
                        viewModelItemWishProductProductDetailsName = viewModelItemWishProductProductDetails.getName();
                    }
        }
        // All reads finish before any view is touched, so every view in this block gets values
        // taken from the same view model.
        if ((dirtyFlags & 0x3L) != 0) {

            this.heroImage.setOnClickListener(viewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts);
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.setGlideUrl(this.heroImage, viewModelItemWishProductImageUrl);
            this.menu.setOnClickListener(viewModelShowMenuCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts);
            this.removeFavorite.setOnClickListener(viewModelRemoveFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts);
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.backgroundColor(this.rowFG, viewModelBackgroundTint);
            this.shareFavorite.setOnClickListener(viewModelShareFavoriteCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts);
            this.shopNowButton.setOnClickListener(viewModelShopNowCom12rewardstylelikeToKnowItFavoritestabFavoriteproducts);
            // The price arrives as a Spannable and goes through textToSpannable, while description
            // and savings are plain strings set through TextViewBindingAdapter.
            com.cyrorio.liketoknowit.utilities.ViewBindingsKt.textToSpannable(this.tvPrice, viewModelFormattedPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvProductDescription, viewModelItemWishProductProductDetailsName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.youSave, viewModelSavings);
        }
        // Only a pass with the invalidate-all bit sets these fixed tags, which happens on
        // construction and after invalidateAll; setViewModel alone never reaches this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.heroImage.setTag("IMAGE");
            this.shopNowButton.setTag("BUTTON");
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        /**
         * Holds the view model that onClick forwards to; setValue replaces it on every binding
         * pass.
         */
        private com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value;
        public OnClickListenerImpl3 setValue(com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value) {
            this.value = value;
            // Returns null for a null view model, so the views get no listener rather than one
            // whose value is null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the view model's shopNow handler.
            this.value.shopNow(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value;
        public OnClickListenerImpl1 setValue(com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value) {
            this.value = value;
            // Follows the same null rule as the shop-now listener: a null view model yields no
            // listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Routes the remove control's click to removeFavorite on the current view model.
            this.value.removeFavorite(arg0); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value;
        public OnClickListenerImpl2 setValue(com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value) {
            this.value = value;
            // Returns null when no view model is set, so the share control ends up without a
            // listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Routes the share control's click to shareFavorite on the current view model.
            this.value.shareFavorite(arg0); 
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value;
        public OnClickListenerImpl setValue(com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel value) {
            this.value = value;
            // Returns null when no view model is set, so the menu icon ends up without a listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Routes the menu icon's click to showMenu on the current view model.
            this.value.showMenu(arg0); 
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
