/*
 * Shows SliderItems.Datum banners as full-width images in a RecyclerView, each as tall as half the
 * screen width from UtilityHelper. Binding loads the banner through Picasso with a placeholder
 * fallback. A tap opens AddToBasketActivity with the banner's product name, product id and image
 * URL, and does so only when the banner is flagged as having a product.
 */
package com.torremex.www.altahoneh.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.altahoneh.R
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity
import com.torremex.www.altahoneh.items.SliderItems
import com.torremex.www.altahoneh.utils.UtilityHelper
import com.squareup.picasso.Picasso

class CategorisSlider(private val context: Context, private val children: List<SliderItems.Datum>) : RecyclerView.Adapter<CategorisSlider.CategoriesSliderViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesSliderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.slider_item, parent, false)
         val width  =UtilityHelper.getScreenWidth()
            // Height is half the screen width, so a width of 1080 yields 540-tall banners, while
            // the width matches the parent.
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, width/2)

        return CategoriesSliderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: CategoriesSliderViewHolder, position: Int) {
        val item = children[position]

        // With no image URL the placeholder is loaded, so a recycled holder never keeps the
        // previous banner's image.
        if (!item.imageUrl.isNullOrEmpty()) {
            // fit defers the load until the ImageView is measured and resizes the image to its
            // bounds; centerInside then scales the whole image to fit without cropping.
            Picasso.get().load(children[position].imageUrl).fit().centerInside().error(R.drawable.place_holder).into(holder.sliderImage)
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.sliderImage)
        }
        holder.sliderImage.setOnClickListener {

            // Banners without hasProduct still get the listener, but a tap on them does nothing.
            if (item.hasProduct){

                    val intent = Intent(context, AddToBasketActivity::class.java)
                    intent.putExtra("Title", item.productName)
                    // Throws NullPointerException on tap if hasProduct is set but productItemId is
                    // null.
                    intent.putExtra("id", item.productItemId!!)
                    intent.putExtra("UrlImage", item.imageUrl)
                    context.startActivity(intent)

                }



        }
    }
    inner class CategoriesSliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val sliderImage = itemView.findViewById<ImageView>(R.id.sliderImage)

    }
}
