/*
 * Shows search results in a RecyclerView list: each row has the product image, name, first price
 * and optional offer price, plus add and subtract controls for the basket. Add and subtract clicks
 * first require a session token. They then either ask db.GetApp for the stored "Basket" value,
 * with the row position as the tag, or delete the item directly when its quantity drops from 1.
 * GetApp_db turns that stored basket into the row's new quantity and writes it back through
 * BasketHelper, while SetApp_db notifies the optional listener and redraws the row. Tapping the
 * image or title opens the product screen.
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
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.lang.reflect.Type

class SearchAdapter(private val context: Context,
                    private val items: List<ProductItems>) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>(), DataBaseAble {

    /**
     * Basket parsed from the stored JSON in GetApp_db; it is rebuilt on every call.
     */
    private var basketItems: Basket? = null
    private var listType: Type? = null

    private lateinit var db:DataBaseAdapter
    private lateinit var apiHelper:ApiHelper

    private var listener:OnAddToDB? = null
    /**
     * Direction of the pending quantity change, true for add and false for subtract; the click
     * handlers set it just before db.GetApp, and GetApp_db reads it.
     */
    private var isAdd:Boolean = false

    init {
        db = DataBaseAdapter()
        apiHelper = ApiHelper(context)
    }

    /**
     * Optional; when no listener is set, SetApp_db still redraws the row but triggers no other
     * refresh.
     */
    fun setListener(listener: OnAddToDB){
        this.listener = listener
    }

    inner class SearchViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val productImage:ImageView = itemView.findViewById(R.id.productImage)
        val productTitle:TextView = itemView.findViewById(R.id.productTitle)
        val priceText:TextView = itemView.findViewById(R.id.priceText)
        val offerPriceText:TextView = itemView.findViewById(R.id.offerPriceText)
        val addIcon:ImageView = itemView.findViewById(R.id.addIcon)
        val subtractIcon:ImageView = itemView.findViewById(R.id.subtractIcon)
        val quantityPlay:TextView = itemView.findViewById(R.id.quantityPlay)
        val quantityLayout:LinearLayout = itemView.findViewById(R.id.quantityLayout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_search, parent, false)
        return SearchViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {

        val item = items[position]
        if (item.imageUrl != null && item.imageUrl.isNotEmpty())
        Picasso.get().load(item.imageUrl).error(R.drawable.place_holder).into(holder.productImage)
        else
        Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        holder.productTitle.text = item.name
        holder.quantityPlay.text = item.quantity.toString()

        // Items with options, or without online ordering, get no quantity controls, so the add and
        // subtract icons are hidden along with the layout.
        if (item.hasOptions || !item.hasOnlineOrdering){
            holder.quantityLayout.visibility = View.GONE
        } else {
            holder.quantityLayout.visibility = View.VISIBLE
        }

        if (item.productItemPrices != null && item.productItemPrices.size > 0) {

            // Only the first price entry is shown; a zero price is hidden with INVISIBLE, which
            // keeps its space in the row.
            if (item.productItemPrices?.get(0)?.price == 0.0){
                holder.priceText.visibility = View.INVISIBLE
            } else {
                holder.priceText.visibility = View.VISIBLE
            }

            holder.priceText.text = "${item.productItemPrices?.get(0)?.price} ${item.productItemPrices?.get(0)?.currancyDisplayName}"
            if (item.productItemPrices?.get(0)?.offerPrice!! > 0) {
                // Replaces all paint flags with strike-through alone, so for example 120.0 appears
                // struck through with 99.0 shown beside it as the offer.
                holder.priceText.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                holder.offerPriceText.text = "${item.productItemPrices?.get(0)?.offerPrice} ${item.productItemPrices?.get(0)?.currancyDisplayName}"
                holder.offerPriceText.visibility = View.VISIBLE
            } else {
                holder.offerPriceText.visibility = View.GONE
                // Clearing only the strike bit matters because row views are recycled: a row that
                // earlier showed an offer would otherwise keep a struck-through price.
                holder.priceText.paintFlags = holder.priceText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

        holder.addIcon.setOnClickListener {

            if (GlobalConstants.SessionToken==null) {
                Dialogs.signUpDialog(WeakReference(context as Activity))
                return@setOnClickListener
            }

            // Only a quantity above 30 blocks adding, so a row at 30 still goes through and can
            // reach 31.
            if (items[position].quantity > 30)
                return@setOnClickListener
            if (items[position].brandId == 0)
                return@setOnClickListener

            isAdd = true
            // The position is passed as the tag; GetApp_db and SetApp_db use tag as the index into
            // items.
            db.GetApp("Basket", position, this,apiHelper.App,apiHelper.Cache)

        }

        holder.subtractIcon.setOnClickListener {

            if (GlobalConstants.SessionToken==null) {
                Dialogs.signUpDialog(WeakReference(context as Activity))
                return@setOnClickListener
            }

            // Nothing happens at quantity 0. At 1 the item is removed through deleteFromBasket
            // instead of stepping down through GetApp_db, whose zero guard would turn 0 back into
            // 1.
            if (!(items[position].quantity == 0))
                if (items[position].quantity != 1) {
                    Log.e("brandId","brandId"+items[position].brandId)
                    if (items[position].brandId == 0)
                        return@setOnClickListener
                    isAdd = false
                    db.GetApp("Basket", position, this,apiHelper.App,apiHelper.Cache)
                } else {
                    items[position].quantity = 0
                    BasketHelper.deleteFromBasket(items[position].id, this, context)
                    notifyItemChanged(position)
                }
        }

        holder.productImage.setOnClickListener {
            goToItems(position)
        }

        holder.productTitle.setOnClickListener {
            goToItems(position)
        }
    }

    override fun SetCache_db(key: String?, tag: Int) {

    }

    override fun GetCache_db(key: String?, value: String?, tag: Int) {

    }

    /**
     * Tells the listener to refresh, then redraws only the row at index tag.
     */
    override fun SetApp_db(key: String?, tag: Int) {
        listener?.refreshDB()

        notifyItemChanged(tag)
    }

    /**
     * Worked example: a stored itemQuantity of 3 becomes 4 on add and 2 on subtract. A null value,
     * a null item list or an empty basket sets the quantity to 1, while a basket without this
     * item's id leaves the current quantity unchanged.
     */
    override fun GetApp_db(key: String?, value: String?, tag: Int) {

        // Take the stored basket quantity of this item and step it up or down
        if (value != null) {
            listType = object : TypeToken<Basket>() {}.type
            basketItems = Gson().fromJson("$value", listType) as Basket
            if (basketItems?.basketItems != null) {
                if (basketItems?.basketItems!!.size > 0) {

                    for (i in basketItems?.basketItems!!.indices) {
                        if (basketItems?.basketItems!![i].itemId == items[tag].id) {
                            if (isAdd) {
                                items[tag].quantity = basketItems?.basketItems!![i].itemQuantity + 1
                            } else {
                                items[tag].quantity = basketItems?.basketItems!![i].itemQuantity - 1
                            }
                        }
                    }
                } else
                    items[tag].quantity = 1
            } else
                items[tag].quantity = 1
        } else
            items[tag].quantity = 1

        // A result of 0 is raised to 1, so this path never sends a zero quantity; removal happens
        // only through deleteFromBasket.
        if (items[tag].quantity == 0)
            items[tag].quantity = 1

        // Sends the whole item with its brand name and id, then redraws the row at once without
        // waiting for SetApp_db.
        BasketHelper.addToBasket(BasketHelper.addItemToBasketJSON(items[tag],items[tag].brandName, items[tag].brandId),this,context)

        notifyItemChanged(tag)

    }

    /**
     * Opens AddToBasketActivity with the extras Title, id and UrlImage taken from the item at this
     * position.
     */
    private fun goToItems(position: Int){
        val intent = Intent(context, AddToBasketActivity::class.java)
        intent.putExtra("Title", items[position].name)
        intent.putExtra("id", items[position].id)
        intent.putExtra("UrlImage", items[position].imageUrl)
        context.startActivity(intent)
    }



}
