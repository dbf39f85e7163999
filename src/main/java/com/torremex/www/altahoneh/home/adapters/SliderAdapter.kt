/*
 * Shows home slider banners in a RecyclerView, one image per HomeSlider entry, and opens the
 * product screen when a banner tied to a product is tapped.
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
import com.torremex.www.altahoneh.home.models.HomeSlider
import com.squareup.picasso.Picasso

class SliderAdapter(private val context: Context,
                    private val children: List<HomeSlider>
) : RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {


    inner class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sliderImage: ImageView = itemView.findViewById(R.id.sliderImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.slider_item, parent, false)
        return SliderViewHolder(
            view
        )
    }

    override fun getItemCount() = children.size

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {

        val child = children[position]

        // With a null or empty URL nothing is loaded into the view; when loading fails, the long
        // placeholder is shown.
        if (child.imageUrl != null && child.imageUrl.isNotEmpty())
            Picasso.get().load(child.imageUrl).error(R.drawable.long_place_holder).into(holder.sliderImage)

        holder.sliderImage.setOnClickListener {

            // Only banners whose hasProduct is true react to taps, passing the same Title, id and
            // UrlImage extras as the search list, with productItemId as the id.
            if(child.hasProduct!!){

                val intent = Intent(context, AddToBasketActivity::class.java)
                intent.putExtra("Title", child.productName)
                intent.putExtra("id", child.productItemId!!)
                intent.putExtra("UrlImage", child.imageUrl)
                context.startActivity(intent)
            }

        }

    }


}
