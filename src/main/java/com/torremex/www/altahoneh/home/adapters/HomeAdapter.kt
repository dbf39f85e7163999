/*
 * Builds a home screen as a fixed list of eight rows from one HomeModel: an auto-scrolling banner
 * slider, a category strip, five horizontal product strips and a social-links row. Row positions
 * and view types are the same numbers 0 to 7, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder all dispatch on one shared set of constants. Each product strip gets a
 * DealOfTheWeekAdpater that has this adapter as its listener, so a refreshDB call from any strip
 * is passed on to the OnAddToDBHome listener given to setListener. The shared firstTime flag lets
 * the slider's decoration, snap helper and timer be set up only once, however often the slider row
 * is rebound.
 */
package com.torremex.www.altahoneh.home.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.altahoneh.R
import com.torremex.www.altahoneh.home.CirclePagerIndicatorDecoration
import com.torremex.www.altahoneh.home.ScrollingLinearLayoutManager
import com.torremex.www.altahoneh.home.models.HomeModel
import com.torremex.www.altahoneh.home.models.HomeSlider
import com.torremex.www.altahoneh.home.models.RootCategory
import com.torremex.www.altahoneh.items.ProductItems
import com.torremex.www.altahoneh.products.PagerActivity

/**
 * The context is used for inflating rows, reading strings and starting activities. brandName and
 * brandId are passed unchanged into every product strip adapter.
 */
class HomeAdapter(private val context: Context, private val parents: HomeModel,private val brandName:String
,private val brandId:Int):RecyclerView.Adapter<RecyclerView.ViewHolder> (),OnAddToDB {

    /**
     * Each constant is one more than the one before it: Slider 0, Categoreis 1, NewArrivals 2,
     * Offers 3, DealWeak 4, BestSellers 5, SpecialProduct 6, SocialMedia 7. Because
     * getItemViewType returns the position as the type, changing this order changes the order of
     * rows on screen.
     */
    private var TYPE_Slider=0
    private val TYPE_Categoreis=TYPE_Slider + 1
    private val TYPE_NewArrivals =TYPE_Categoreis + 1
    private val TYPE_Offers=TYPE_NewArrivals + 1
    private val TYPE_DealWeak=TYPE_Offers + 1
    private val TYPE_BestSellers=TYPE_DealWeak + 1
    private val TYPE_SpecialProduct=TYPE_BestSellers + 1
    private val TYPE_SocialMedia=TYPE_SpecialProduct + 1
    /**
     * Starts false and becomes true after the first slider setup. After that, later slider binds
     * only replace the layout manager and adapter.
     */
    var firstTime=false
    /**
     * Stays null until setListener is called. While it is null, refreshDB does nothing.
     */
    private var listener: OnAddToDBHome?=null
    interface OnAddToDBHome {
        fun refreshDbHome()
    }
    fun setListener(listener: OnAddToDBHome) {
        this@HomeAdapter.listener= listener
    }
    /**
     * Called by the product strip adapters, because ProductsHolder registers this adapter as their
     * listener. The call is then passed up to the home listener.
     */
    override fun refreshDB() {
        if (null != listener) {
            listener?.refreshDbHome()
        }

    }

    /**
     * Positions 0 to 6 map to their own type. Any other position falls through to
     * TYPE_SocialMedia, and with a count of 8 only position 7 does.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position==TYPE_Slider){
            TYPE_Slider
        }else if (position== TYPE_Categoreis){
            TYPE_Categoreis

        }else if (position== TYPE_NewArrivals){
            TYPE_NewArrivals

        }else if (position== TYPE_Offers){
            TYPE_Offers

        }else if (position== TYPE_DealWeak){
            TYPE_DealWeak

        }else if (position== TYPE_BestSellers){
            TYPE_BestSellers

        }else if (position==TYPE_SpecialProduct) {
            TYPE_SpecialProduct
        }else{
            TYPE_SocialMedia
        }
    }

    /**
     * All five product types inflate the same layout into a ProductsHolder. They differ only in
     * which list and title onBindViewHolder gives them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when {
            viewType== TYPE_Slider -> SliderHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_slider, parent,false))
            viewType== TYPE_Categoreis -> CategoryHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_parent_catrgory, parent,false))
            viewType== TYPE_NewArrivals -> ProductsHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent,false))
            viewType== TYPE_Offers -> ProductsHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent,false))
            viewType== TYPE_DealWeak -> ProductsHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent,false))
            viewType== TYPE_BestSellers -> ProductsHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent,false))
            viewType== TYPE_SpecialProduct -> ProductsHolder(LayoutInflater.from(context)
                .inflate(R.layout.items_parent_products, parent,false))
            else -> SocialHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_parent_social, parent,false))
        }

    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder built for the same type.
     * For example, position 4 gives TYPE_DealWeak, a ProductsHolder, which is filled with
     * dealOfTheWeekProducts through setDealDetails.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position)== TYPE_Slider){
            val sliderHolder=holder as SliderHolder
            sliderHolder.setSliderDetails(parents.homeSliders)
        }else if (getItemViewType(position)== TYPE_Categoreis){
            val categoryHolder=holder as CategoryHolder
            categoryHolder.setCategoryDetails(parents.rootCategories,context.getString(R.string.Categories_st))
        }else if (getItemViewType(position)== TYPE_NewArrivals){
            val productsHolder=holder as ProductsHolder
            productsHolder.setProductsDetails(parents.newArraivalProducts.productItems,context.getString(R.string.NewArrivals_st))
        }else if (getItemViewType(position)== TYPE_Offers){
            val productsHolder=holder as ProductsHolder
            productsHolder.setProductsDetails(parents.specialOfferProducts.productItems,context.getString(R.string.SpecialOffers_st))
        }else if (getItemViewType(position)== TYPE_DealWeak){
            val productsHolder=holder as ProductsHolder
            productsHolder.setDealDetails(parents.dealOfTheWeekProducts.productItems,context.getString(R.string.DealOfTheWeek_st))
        }else if (getItemViewType(position)== TYPE_BestSellers){
            val productsHolder=holder as ProductsHolder
            productsHolder.setProductsDetails(parents.bestSellerProducts.productItems,context.getString(R.string.BestSellerProducts_st))
        }else if (getItemViewType(position)== TYPE_SpecialProduct){
            val productsHolder=holder as ProductsHolder
            productsHolder.setProductsDetails(parents.specialProducts.productItems,context.getString(R.string.SpecialOfferProducts_st))

        }else if (getItemViewType(position)== TYPE_SocialMedia){
            val socialHolder=holder as SocialHolder
            socialHolder.setSocialDetails(parents)
        }

    }

    /**
     * The count is fixed. A row whose data is empty still takes its position but sets its views to
     * GONE, so it takes no space on screen.
     */
    override fun getItemCount(): Int {
        return 8
    }

    /**
     * Holds the banner row. Every bind sets a new layout manager and SliderAdapter, while the
     * one-time extras depend on firstTime.
     */
    inner class SliderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rvSlider: RecyclerView =itemView.findViewById(R.id.rv_slider)
        fun setSliderDetails(sliders: List<HomeSlider>){
            if (sliders.isNotEmpty()){
                rvSlider.visibility=View.VISIBLE
                val scrollingLinearLayoutManager =
                    ScrollingLinearLayoutManager(rvSlider.context,LinearLayoutManager.HORIZONTAL, false, 3000)
                rvSlider.layoutManager= scrollingLinearLayoutManager
                // This reads parents.homeSliders directly, which is the same list onBindViewHolder
                // passes in as sliders.
                rvSlider.adapter= SliderAdapter(rvSlider.context,parents.homeSliders)
                // Without this guard, a rebind would add a second indicator decoration and post a
                // second timer chain, which would double the scroll rate. It would also attach a
                // second snap helper, which RecyclerView rejects with an IllegalStateException
                // because an OnFlingListener is already set.
                if (!firstTime){
                    rvSlider.addItemDecoration(CirclePagerIndicatorDecoration())
                    val helper=LinearSnapHelper()
                    helper.attachToRecyclerView(rvSlider)
                    // The no-argument Handler uses the looper of the current thread. Binding
                    // happens on the main thread, so the runnable scrolls the RecyclerView on the
                    // UI thread.
                    val handler=Handler()
                    // Auto-advances the slider every 2.5 seconds, wrapping back to the start
                    val runnable = object : Runnable {
                        // Counts up to the last slider and then resets. With 3 sliders the scroll
                        // targets are 1, 2, then 0, each 2500 ms apart.
                        private var count = 0
                        override fun run() {
                            // With a single slider, 0 < 0 is false, so every tick resets count to
                            // 0 and the slider stays on the first banner.
                            if (count<parents.homeSliders.size - 1) {
                                rvSlider.scrollToPosition(++count)
                                handler.postDelayed(this,2500)
                            } else {
                                count = 0
                                rvSlider.scrollToPosition(count)
                                handler.postDelayed(this,2500)
                            }
                        }
                    }
                    // Starts the first advance 2500 ms after setup.
                    handler.postDelayed(runnable,2500)
                    // The timer stops while the slider is off the window, as when the screen is
                    // left, and starts again when the slider is shown.
                    rvSlider.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        // Removing callbacks before posting keeps reattachment from starting a
                        // second chain alongside one that is still queued. count is kept, so
                        // scrolling resumes from where it stopped.
                        override fun onViewAttachedToWindow(v: View) {
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable,2500)
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            handler.removeCallbacks(runnable)
                        }
                    })
                    firstTime=true
                }

            }else{
                // With no sliders, the row is hidden and no timer is started.
                rvSlider.visibility=View.GONE
            }

        }

    }

    /**
     * Holds the category row: a title and a horizontal list of root categories.
     */
    inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryTitle: TextView=itemView.findViewById(R.id.categoryTitle)
        private val rvCategory: RecyclerView=itemView.findViewById(R.id.rv_category)
        fun setCategoryDetails(products: List<RootCategory>,titleString:String){
            if (products.isNotEmpty()){
                rvCategory.visibility=View.VISIBLE
                categoryTitle.visibility=View.VISIBLE
                categoryTitle.text=titleString
                val linearLayoutManager =
                    LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
               rvCategory.layoutManager= linearLayoutManager
                // This uses parents.rootCategories, which is the same list passed in as products.
                rvCategory.adapter= CategoreisAdapter(rvCategory.context,parents.rootCategories)
            }else{
                rvCategory.visibility=View.GONE
                categoryTitle.visibility=View.GONE
            }
            // The listener is set even when the list is empty, but the title is GONE then and so
            // cannot be tapped. A tap opens PagerActivity with the Categories title and with id
            // and position both 0.
            categoryTitle.setOnClickListener {
                val intent = Intent(context,PagerActivity::class.java)
                intent.putExtra("Title",context.getString(R.string.Categories_st))
                intent.putExtra("id",0)
                intent.putExtra("position",0)
                context.startActivity(intent)
            }

        }

    }

    /**
     * Shared by all five product rows. Each bind replaces the strip's layout manager and adapter
     * with ones for the given list.
     */
    inner class ProductsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val productsTitle: TextView=itemView.findViewById(R.id.productsTitle)
        private val rvProducts: RecyclerView=itemView.findViewById(R.id.rv_products)
        fun setProductsDetails(products: List<ProductItems>,titleString:String){
            if (products.isNotEmpty()){
                rvProducts.visibility=View.VISIBLE
                productsTitle.visibility=View.VISIBLE
                productsTitle.text=titleString
                val linearLayoutManager =
                    LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
                rvProducts.layoutManager= linearLayoutManager
                // Registering this adapter as the strip's listener lets a refresh from the strip
                // reach refreshDB and then the home listener.
                rvProducts.adapter= DealOfTheWeekAdpater(rvProducts.context,products,brandName,brandId).also {
                    it.setListener(this@HomeAdapter)
                }
            }else{
                rvProducts.visibility=View.GONE
                productsTitle.visibility=View.GONE
            }

        }
        /**
         * Builds the strip the same way as setProductsDetails. It is used only for the deal of the
         * week row.
         */
        fun setDealDetails(products: List<ProductItems>,titleString:String){
            if (products.isNotEmpty()){
                rvProducts.visibility=View.VISIBLE
                productsTitle.visibility=View.VISIBLE
                productsTitle.text=titleString
                val linearLayoutManager =
                    LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
                rvProducts.layoutManager= linearLayoutManager
                rvProducts.adapter= DealOfTheWeekAdpater(rvProducts.context,products,brandName,brandId).also {
                    it.setListener(this@HomeAdapter)
                }
            }else{
                rvProducts.visibility=View.GONE
                productsTitle.visibility=View.GONE
            }

        }

    }

    /**
     * Holds the social row. The row is always shown, whatever the model holds, and each icon gets
     * its own click action.
     */
    inner class SocialHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val socialTitle: TextView=itemView.findViewById(R.id.socialTitle)
        val socialMedia: LinearLayout=itemView.findViewById(R.id.socialMedia)
        val facebookHome: ImageView=itemView.findViewById(R.id.facebookHome)
        val instagramHome: ImageView=itemView.findViewById(R.id.instagramHome)
        val callHome: ImageView=itemView.findViewById(R.id.callHome)
        val websiteHome: ImageView=itemView.findViewById(R.id.websiteHome)
        fun setSocialDetails(model: HomeModel){
            socialTitle.visibility=View.VISIBLE
            socialTitle.text=context.getString(R.string.SocialMedia_st)
            // A null or empty URL makes the tap do nothing. The check reads model while the intent
            // reads parents, which are the same object from onBindViewHolder.
            facebookHome.setOnClickListener {
                if (!model.faceBookUrl.isNullOrEmpty()) {
                    val browserIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(parents.faceBookUrl))
                    context.startActivity(browserIntent)
                }

            }
            instagramHome.setOnClickListener {
                if (!model.instagramUrl.isNullOrEmpty()) {
                    val browserIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(parents.instagramUrl))
                    context.startActivity(browserIntent)
                }

            }
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // For example, a mobileNumber of 123 becomes the URI tel:123.
            callHome.setOnClickListener {
                if (!model.mobileNumber.isNullOrEmpty()) {
                    val dialIntent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:${parents.mobileNumber}"))
                    context.startActivity(dialIntent)
                }

            }
            // Same pattern as the Facebook and Instagram icons: the site URL opens in a viewer
            // only when it is neither null nor empty.
            websiteHome.setOnClickListener {
                if (!model.webSiteUrl.isNullOrEmpty()) {
                    val websiteIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(parents.webSiteUrl))
                    context.startActivity(websiteIntent)
                }

            }

        }

    }

}
