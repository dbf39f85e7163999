/*
 * Shows a horizontal list of products, each card half the screen wide, with image, name, price
 * (struck through beside an offer price when there is one) and plus/minus basket controls. A plus
 * or minus tap sets isAdd and asks DataBaseAdapter.GetApp for the stored "Basket", passing this
 * adapter as the DataBaseAble callback. GetApp_db then derives the new quantity from the matching
 * basket entry, saves the item through BasketHelper.addToBasket and redraws the row. SetApp_db
 * asks the registered OnAddToDB listener to refresh. isAdd is shared between the click and the
 * later callback, so it holds whichever button was tapped last.
 */
package com.torremex.www.altahoneh.home.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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

class SpecialProductsAdapter(
    private val context: Context,
    private val items: List<ProductItems>,
    private val brandName: String,
    private val brandId: Int
) : RecyclerView.Adapter<SpecialProductsAdapter.SpecialViewHolder>(), DataBaseAble {
    private var db: DataBaseAdapter = DataBaseAdapter()
    private var listType: Type? = null
    /**
     * Written by the last plus or minus tap and read in GetApp_db to choose increment or
     * decrement; a second tap before the first callback runs overwrites it.
     */
    private var isAdd = false
    private var listener: OnAddToDB? = null
    private var apiHelper = ApiHelper(context)
    private var basketItems: Basket? = null
    /**
     * Optional; without a listener SetApp_db only redraws the row.
     */
    fun setListener(listener: OnAddToDB) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.products_home, parent, false)
        // Width is fixed to half the screen, so two cards fit across the list.
        view.layoutParams = RecyclerView.LayoutParams(
            UtilityHelper.getScreenWidth() / 2,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return SpecialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SpecialViewHolder, position: Int) {
        val item = items[position]
        if (!item.imageUrl.isNullOrEmpty())
            Picasso.get().load(item.imageUrl).error(R.drawable.place_holder).into(holder.productImage)
        else
            Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        holder.productTitle.text = item.name
        holder.quantityPlay.text = item.quantity.toString()

        // Items with options or without online ordering get no quantity controls; they can only be
        // opened through the image or title.
        if (item.hasOptions || !item.hasOnlineOrdering) {
            holder.quantityLayout.visibility = View.GONE
        } else
            holder.quantityLayout.visibility = View.VISIBLE


        // Only the first price entry is shown; with a null or empty price list the price views are
        // not updated here.
        if (item.productItemPrices != null && item.productItemPrices.size > 0) {
            // A zero price hides the text but keeps its space, since INVISIBLE still takes up
            // layout.
            if (item.productItemPrices.get(0).price == 0.0) {
                holder.priceText.visibility = View.INVISIBLE

            } else {
                holder.priceText.visibility = View.VISIBLE
            }
            holder.priceText.text = "${item.productItemPrices.get(0).price} ${item.productItemPrices[0].currancyDisplayName}"
            // With an offer, for example price 20.0 and offer 15.0, 20.0 is struck through and
            // 15.0 shown next to it, both followed by the currency name.
            if (item.productItemPrices[0].offerPrice> 0) {
                holder.priceText.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "${item.productItemPrices[0].offerPrice} ${item.productItemPrices[0].currancyDisplayName}"
                holder.offerPriceText.visibility = View.VISIBLE
            }else{
                holder.offerPriceText.visibility=View.INVISIBLE
                // Only the strike-through bit is cleared, leaving the views' other paint flags as
                // they were.
                holder.offerPriceText.paintFlags = holder.offerPriceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()


            }
        }

        holder.addIcon.setOnClickListener {
            // Without a session token the user is asked to sign up instead; the context must be an
            // Activity for this cast.
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(WeakReference(context as Activity))
                return@setOnClickListener
            }
            // The check runs before incrementing, so a quantity of 30 can still go to 31, after
            // which plus taps are ignored.
            if (items[position].quantity > 30) {
                return@setOnClickListener
            }
            // With brandId 0 the basket is never changed by plus.
            if (brandId == 0)
                return@setOnClickListener
            isAdd = true
            // The stored basket comes back through GetApp_db with this position; the row changes
            // only there.
            db.GetApp(
                "Basket",
                position,
                this,
                apiHelper.App,
                apiHelper.Cache
            )


        }
        holder.subtractIcon.setOnClickListener {
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(WeakReference(context as Activity))
                return@setOnClickListener
            }
            // At 0 minus does nothing; at 1 the item is deleted from the basket directly, without
            // reading it, and the row redrawn showing 0.
            if (items[position].quantity != null && items[position].quantity == 0)
                return@setOnClickListener
            else if (items[position].quantity != null && items[position].quantity == 1) {
                items[position].quantity = 0
                BasketHelper.deleteFromBasket(items[position].id, this, context)
                notifyItemChanged(position)
                return@setOnClickListener
            }
            Log.e("brandId", "brandId" + brandId)
            // This check comes after the delete branch, so removal at quantity 1 works even when
            // brandId is 0.
            if (brandId == 0)
                return@setOnClickListener
            isAdd = false
            db.GetApp(
                "Basket",
                position,
                this,
                apiHelper.App,
                apiHelper.Cache
            )


        }
        // Image and title both open the product screen.
        holder.productImage.setOnClickListener {
            goToItems(position)
        }
        holder.productTitle.setOnClickListener {
            goToItems(position)
        }
    }

    /**
     * Passes name, id and image URL as extras keyed "Title", "id" and "UrlImage".
     */
    private fun goToItems(position: Int) {
        val intent = Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title", items[position].name)
        intent.putExtra("id", items[position].id)
        intent.putExtra("UrlImage", items[position].imageUrl)
        context.startActivity(intent)
    }

    inner class SpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val offerPriceText: TextView = itemView.findViewById(R.id.offerPriceText)
        val addIcon: ImageView = itemView.findViewById(R.id.addIcon)
        val subtractIcon: ImageView = itemView.findViewById(R.id.subtractIcon)
        val quantityPlay: TextView = itemView.findViewById(R.id.quantityPlay)
        val quantityLayout: LinearLayout = itemView.findViewById(R.id.quantityLayout)
    }

    // Derives the item's new quantity from the stored basket, then saves it back to the basket
    override fun GetApp_db(key: String, json: String?, position: Int) {
        if (json != null) {
            listType = object : TypeToken<Basket>() {

            }.type
            val gson = Gson()
            // The JSON is parsed into a Basket using the TypeToken type built just above.
            basketItems = gson.fromJson<Any>("" + json, listType) as Basket
            if (basketItems?.basketItems != null) {
                if (basketItems!!.basketItems!!.size > 0)
                    // Every entry whose itemId equals this product's id sets the quantity to the
                    // stored count plus or minus one, e.g. stored 3 gives 4 on plus and 2 on
                    // minus; with no match the quantity keeps its current value.
                    for (item in basketItems!!.basketItems!!) {
                        val itemIdInBasket = item!!.itemId
                        val currentItemId = items[position].id
                        if (currentItemId != null && itemIdInBasket == currentItemId) {
                            if (isAdd) {
                                items[position].quantity = item.itemQuantity + 1
                            } else {
                                items[position].quantity = item.itemQuantity - 1
                            }
                        }
                    }
                else {
                    // An empty basket, a missing list or null json all start the item at 1.
                    items[position].quantity = 1
                }
            } else {
                items[position].quantity = 1
            }
        } else {
            items[position].quantity = 1
        }
        // A result of 0 is raised to 1, e.g. minus with a stored count of 1 saves 1 rather than 0.
        if (items[position].quantity != null && items[position].quantity == 0) {
            items[position].quantity = 1
        }
        // The whole item is serialized with the brand name and id and written back, with this
        // adapter as the callback target.
        BasketHelper.addToBasket(
            BasketHelper.addItemToBasketJSON(
                items[position],
                brandName,
                brandId
            ), this, context
        )
        notifyItemChanged(position)
    }

    /**
     * After a basket write the listener is asked to refresh, then the row is redrawn.
     */
    override fun SetApp_db(key: String, position: Int) {
        listener?.refreshDB()
        notifyItemChanged(position)
    }

    /**
     * The cache callbacks are not used here; their empty bodies only satisfy DataBaseAble.
     */
    override fun SetCache_db(key: String, position: Int) {
    }

    override fun GetCache_db(key: String, json: String?, position: Int) {
    }

}
