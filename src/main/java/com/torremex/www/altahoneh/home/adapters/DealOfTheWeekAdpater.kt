/*
 * Lists ProductItems as deal cards two-thirds of the screen width wide, showing image, name, first
 * price and any offer price, and lets a signed-in user add an item to the basket from the card.
 * Adding runs in steps: the add icon asks DataBaseAdapter.GetApp for the stored "Basket" value,
 * tagging the request with the row position and passing this adapter as the DataBaseAble callback.
 * GetApp_db then works out the new quantity and hands JSON built by BasketHelper to
 * BasketHelper.addToBasket, again with this adapter as callback, and SetApp_db forwards to the
 * optional OnAddToDB listener. Taps on the image or name open AddToBasketActivity instead.
 */
package com.torremex.www.altahoneh.home.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torremex.www.altahoneh.R
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity
import com.torremex.www.altahoneh.database.ApiHelper
import com.torremex.www.altahoneh.database.DataBaseAble
import com.torremex.www.altahoneh.database.DataBaseAdapter
import com.torremex.www.altahoneh.items.Basket
import com.torremex.www.altahoneh.items.ProductItems
import com.torremex.www.altahoneh.utils.BasketHelper
import com.torremex.www.altahoneh.utils.Dialogs
import com.torremex.www.altahoneh.utils.GlobalConstants
import com.torremex.www.altahoneh.utils.UtilityHelper
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.lang.reflect.Type

class DealOfTheWeekAdpater(private val context: Context, private val items: List<ProductItems>, private val brandName: String, private val brandId: Int) : RecyclerView.Adapter<DealOfTheWeekAdpater.DealViewHolder>(), DataBaseAble {

     lateinit     var db: DataBaseAdapter
     lateinit var apiHelper: ApiHelper
     /**
      * Optional; while unset, SetApp_db does nothing.
      */
     private var listener: OnAddToDB? = null

     /**
      * Overwritten on every GetApp_db call, so it holds only the most recently parsed basket.
      */
     lateinit var basketItems: Basket
     lateinit var listType: Type
    /**
     * Read once when the adapter is built; later changes in screen width don't resize cards.
     */
    var width =UtilityHelper.getScreenWidth()
    fun setListener(listener: OnAddToDB) {
        this.listener = listener
    }

    init {

        // db and apiHelper serve the add-to-basket read, with apiHelper's App and Cache passed
        // along to GetApp.
        db = DataBaseAdapter()
        apiHelper = ApiHelper(context)
    }




     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_deal_of_the_week, parent, false)
        // Cards are width / 1.5 wide, truncated by toInt: a width of 1080 gives 720, so about one
        // and a half cards fit across.
        view.layoutParams = RecyclerView.LayoutParams((width/1.5).toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)
         return DealViewHolder(view)
     }

     override fun getItemCount(): Int {
         return items.size
     }

     override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
      val item = items[position]
         if (!item.imageUrl.isNullOrEmpty()) {

             Picasso.get().load(item.imageUrl).error(R.drawable.place_holder).into(holder.productImage)
         } else {
             // Replaces a recycled row's picture, and any load still pending for it.
             Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
         }

         holder.productTitle.text = item.name
        // The quick-add icon shows only for items with no options that allow online ordering; both
        // branches set visibility so a recycled holder can't keep the previous row's state.
        if (!item.hasOptions && item.hasOnlineOrdering){
            holder.addIcon.visibility = View.VISIBLE
        }else{
            holder.addIcon.visibility = View.GONE
        }
         val productItemsPrice = item.productItemPrices
         // Only the first price entry is shown; with a null or empty list this whole block is
         // skipped.
         if (productItemsPrice != null && productItemsPrice.size > 0) {
             val price = productItemsPrice[0]
             // A zero price hides the text with INVISIBLE, which keeps its layout space.
             if (price.price == 0.0) {
                 holder.priceText.visibility = View.INVISIBLE

             } else {
                 holder.priceText.visibility = View.VISIBLE

             }

             holder.priceText.text = ("${price.price} ${price.currancyDisplayName}")

             // Any positive offer strikes through the normal price and shows the offer beside it,
             // e.g. price 10.0 and offer 8.0 show a struck "10.0" and "8.0", each followed by the
             // currency name.
             if (price.offerPrice > 0) {
                 // Assignment sets strike-through and clears every other paint flag, whereas the
                 // else branch removes only the strike bit.
                 holder.priceText.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                 holder.offerPriceText.text = ("${price.offerPrice} ${price.currancyDisplayName}")
                 holder.offerPriceText.visibility = View.VISIBLE

             } else {
                 holder.offerPriceText.visibility = View.INVISIBLE
                 holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
             }

         }


        holder.addIcon.setOnClickListener {
            if (GlobalConstants.SessionToken == null) {

                // The cast requires the context to be an Activity; any other context throws
                // ClassCastException.
                Dialogs.signUpDialog(WeakReference(context as Activity))
            }else{

                // A brand id of 0 makes the tap do nothing.
                if (brandId == 0) return@setOnClickListener

                // The row position goes in as the tag so GetApp_db knows which item in items to
                // add.
                db.GetApp("Basket",position,this,apiHelper.App, apiHelper.Cache)

            }
           }
        holder.productImage.setOnClickListener {
            goToItems(position)
        }





        holder.productTitle.setOnClickListener {
            goToItems(position)
        }




     }

    private fun goToItems(position: Int) {
        val intent = Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title", items[position].name)
        intent.putExtra("id", items[position].id)
        intent.putExtra("UrlImage", items[position].imageUrl)
        context.startActivity(intent)
    }

    override fun SetApp_db(key: String?, tag: Int) {
        listener?.refreshDB()

    }

    /**
     * Quantity becomes 1 when the stored basket is null, has a null item list, is empty or lacks
     * this item; otherwise it is the stored quantity plus one, e.g. a stored quantity of 2 for the
     * same id gives 3. If several entries match, the last one wins, and every branch ends in the
     * same addToBasket call.
     */
    override fun GetApp_db(key: String, value: String?, tag: Int) {
        if (value != null) {
            listType = object : TypeToken<Basket?>() {}.type
            basketItems = Gson().fromJson("" + value, listType)
            if (basketItems.basketItems != null) {
                if (basketItems.basketItems.size > 0) {
                    items[tag].quantity = 1
                    for (i in basketItems.basketItems.indices) {
                        val basketItemId = basketItems.basketItems[i].itemId
                        if (items[tag].id != null && basketItemId == items[tag].id) {
                            items[tag].quantity = basketItems.basketItems[i].itemQuantity + 1
                        }
                    }
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)

                } else {
                    items[tag].quantity = 1
                    BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)

                }
            } else {
                items[tag].quantity = 1
                BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)

            }
        } else {
            items[tag].quantity = 1
            BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId), this, context)

        }
    }

    /**
     * Cache reads and writes are ignored by this adapter.
     */
    override fun SetCache_db(key: String?, tag: Int) {

    }

    override fun GetCache_db(key: String?, value: String?, tag: Int) {

    }

    inner class DealViewHolder(view: View) : RecyclerView.ViewHolder(view){

        val productImage = itemView.findViewById<ImageView>(R.id.productImage)


        val addIcon = itemView.findViewById<ImageView>(R.id.addIcon)

        val productTitle = itemView.findViewById<TextView>(R.id.productTitle)
        val priceText = itemView.findViewById<TextView>(R.id.priceText)
        val offerPriceText = itemView.findViewById<TextView>(R.id.offerPriceText)
    }
}
