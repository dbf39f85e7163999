/*
 * Shows a list of products as rows with an image, a title, a price and an optional offer price,
 * plus an add icon that puts the product into the stored basket. Tapping the add icon shows a
 * sign-up dialog when there is no session token. Otherwise it asks DataBaseAdapter for the stored
 * "Basket" value, passing this adapter as the DataBaseAble callback and the row position as the
 * tag. GetApp_db receives that value, works out the product's new quantity from it and hands the
 * item to BasketHelper.addToBasket. SetApp_db forwards any save result to the listener so the host
 * can refresh.
 */
package com.torremex.www.altahoneh.adapters

import android.app.Activity
import android.content.Context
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
import com.torremex.www.altahoneh.database.ApiHelper
import com.torremex.www.altahoneh.database.DataBaseAble
import com.torremex.www.altahoneh.database.DataBaseAdapter
import com.torremex.www.altahoneh.home.adapters.OnAddToDB
import com.torremex.www.altahoneh.items.Basket
import com.torremex.www.altahoneh.items.ProductItems
import com.torremex.www.altahoneh.utils.BasketHelper
import com.torremex.www.altahoneh.utils.Dialogs
import com.torremex.www.altahoneh.utils.GlobalConstants
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.lang.reflect.Type

/**
 * The brandName and brandId are written into every basket item this adapter adds. A brandId of 0
 * turns the add action into a no-op.
 */
internal class AddMoreAdapter(private val context: Context, private val items: List<ProductItems>, private val brandName: String, private val brandId: Int) :
    RecyclerView.Adapter<AddMoreAdapter.MoreViewHolder>(),
    DataBaseAble {

    private val db: DataBaseAdapter = DataBaseAdapter()
    private val apiHelper: ApiHelper = ApiHelper(context)
    private lateinit var listType: Type
    private lateinit var basketItems: Basket
    /**
     * This listener is optional. If setListener is never called, save results arrive in SetApp_db
     * but nothing is refreshed.
     */
    private var listener: OnAddToDB? = null
    fun setListener(listener: OnAddToDB) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.products_home, parent, false)
        return MoreViewHolder(layoutView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MoreViewHolder, position: Int) {
        val current = items[position]

        // A null or empty URL loads the placeholder directly. A URL that fails to load falls back
        // to the same placeholder through error().
        if (current.imageUrl != null && current.imageUrl.isNotEmpty()) {
            Picasso.get().load(current.imageUrl).error(R.drawable.place_holder)
                .into(holder.productImage)
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        }

        holder.productTitle.text = current.name
        // The add icon appears only for products that have no options and allow online ordering.
        if (!current.hasOptions && current.hasOnlineOrdering) {
            holder.addIcon.visibility = View.VISIBLE
        } else {
            holder.addIcon.visibility = View.GONE
        }

        // With no price entries both price views are hidden.
        if (current.productItemPrices != null && current.productItemPrices.size > 0) {
            // Only the first price entry is shown; any further entries are ignored.
            val productItemPrices = current.productItemPrices[0]
            // A zero price hides the text with INVISIBLE rather than GONE, so the row keeps its
            // layout space.
            if (productItemPrices.price == 0.0) {
                holder.priceText.visibility = View.INVISIBLE
            } else {
                holder.priceText.visibility = View.VISIBLE
            }
            holder.priceText.text =
                productItemPrices.price.toString() + " " + productItemPrices.currancyDisplayName
            if (productItemPrices.offerPrice > 0) {
                // The regular price is struck through when an offer exists, e.g. "10.0 X" crossed
                // out above "8.0 X".
                holder.priceText.paintFlags = holder.priceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text =
                    productItemPrices.offerPrice.toString() + " " + productItemPrices.currancyDisplayName
                holder.offerPriceText.visibility = View.VISIBLE
            } else {
                holder.offerPriceText.visibility = View.INVISIBLE
                // The strike flag must be cleared explicitly, because a recycled holder may still
                // carry it from a product that had an offer.
                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            holder.priceText.visibility = View.INVISIBLE
            holder.offerPriceText.visibility = View.INVISIBLE
        }
        holder.addIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (GlobalConstants.SessionToken == null) {
                    // The context must be an Activity here, or this cast throws.
                    Dialogs.signUpDialog(WeakReference(context as Activity))
                } else {
                    if (brandId == 0)
                        return

                    // The position captured at bind time comes back as the tag in GetApp_db. There
                    // it is used as the index into items.
                    db.GetApp(
                        "Basket", position, this@AddMoreAdapter,
                        apiHelper.App, apiHelper.Cache
                    )

                }
            }
        })
    }

    /**
     * This is called with the result of a basket save made with this adapter as the callback. It
     * only triggers the listener's refresh.
     */
    override fun SetApp_db(key: String?, tag: Int) {
        if (listener != null)
            listener!!.refreshDB()
    }

    override fun GetApp_db(key: String, value: String?, tag: Int) {


        // When no basket is stored yet, the value is null and the product is added with quantity
        // 1.
        if (value != null) {
            listType = object : TypeToken<Basket>() {}.type
            basketItems = Gson().fromJson(value, listType)


            if (basketItems.basketItems != null)
                if (basketItems.basketItems.size > 0) {
                    // The quantity starts at 1 and is raised only on a matching id. For example,
                    // if the basket holds this product with quantity 2, it becomes 3. If several
                    // entries match, the last one decides.
                    items[tag].quantity = 1
                    for (i in 0 until basketItems.basketItems.size) {

                        val basketId = basketItems.basketItems[i].itemId

                        // A product with a null id never matches, so it is always added with
                        // quantity 1.
                        if (items[tag].id != null && basketId == items[tag].id) {

                            //If item already exist
                            items[tag].quantity = basketItems.basketItems[i].itemQuantity + 1
                        }

                    }
                    BasketHelper.addToBasket(
                        BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId),
                        this, context
                    )
                } else {
                    items[tag].quantity = 1
                    BasketHelper.addToBasket(
                        BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId),
                        this, context
                    )
                }
            else {
                items[tag].quantity = 1
                BasketHelper.addToBasket(
                    BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId),
                    this, context
                )
            }
        } else {
            items[tag].quantity = 1
            BasketHelper.addToBasket(
                BasketHelper.addItemToBasketJSON(items[tag], brandName, brandId),
                this, context
            )
        }
    }

    /**
     * The cache callbacks are required by DataBaseAble but do nothing here.
     */
    override fun GetCache_db(key: String?, value: String?, tag: Int) {

    }

    override fun SetCache_db(key: String?, tag: Int) {

    }

    /**
     * Looks up the row's views once, so that binding only sets their content.
     */
    internal inner class MoreViewHolder
    (itemView: View) : RecyclerView.ViewHolder(itemView) {

        val productImage: ImageView = itemView.findViewById(R.id.productImage)
        val addIcon: ImageView = itemView.findViewById(R.id.addIcon)
        val productTitle: TextView = itemView.findViewById(R.id.productTitle)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val offerPriceText: TextView = itemView.findViewById(R.id.offerPriceText)

    }
}
