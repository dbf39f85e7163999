/*
 * Shows a product's images as a scrolling list, one image per row, loading each URL with Picasso
 * and falling back to a placeholder. Tapping an image that has a non-empty URL opens ImageActivity
 * with the product name as the title, the image URL and FromCheckOut set to false. On Lollipop and
 * later, the tapped image is used as a shared element for the transition.
 */
package com.torremex.www.altahoneh.adapters

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.torremex.www.altahoneh.ImageActivity
import com.torremex.www.altahoneh.R
import com.torremex.www.altahoneh.items.AddToBasketNetworkItems
import com.squareup.picasso.Picasso

/**
 * The name is used only as the title passed to ImageActivity.
 */
internal class MultiImageSlider(
    private val context: Activity,
    private val name: String,
    private val children: List<AddToBasketNetworkItems.ProductItemImageModel>
) :
    RecyclerView.Adapter<MultiImageSlider.MultiImageViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiImageViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.image_product_list, parent, false)
        return MultiImageViewHolder(layoutView)
    }

    override fun getItemCount(): Int {
        return children.size
    }

    override fun onBindViewHolder(holder: MultiImageViewHolder, position: Int) {
        val current = children[position]
        val url: String? = current.url
        // A missing or empty URL shows the placeholder. A URL that fails to load shows the same
        // placeholder through error().
        if (url != null && url.isNotEmpty()) {
            Picasso.get().load(current.url).error(R.drawable.place_holder)
                .into(holder.productImage)
        } else {

            Picasso.get().load(R.drawable.place_holder).into(holder.productImage)
        }
        holder.productImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val clickUrl: String? = current.url
                // The URL is checked again on tap, so a placeholder image opens nothing.
                if (clickUrl != null && clickUrl.isNotEmpty()) {
                    val intent = Intent(context, ImageActivity::class.java)
                    intent.putExtra("Title", name)
                    intent.putExtra("ImageURL", current.url)
                    intent.putExtra("FromCheckOut", false)
                    // Scene transitions need API 21. Older devices start the activity without
                    // animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The shared element is matched by the name "image", so the target screen
                        // must use the same transition name for the animation to connect.
                        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            context,
                            holder.productImage,
                            "image"
                        )
                        context.startActivity(intent, compat.toBundle())
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
        })
    }

    internal inner class MultiImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val productImage: ImageView = itemView.findViewById(R.id.productImage)
    }
}
