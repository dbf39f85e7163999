/*
 * Displays a list of RootCategory entries as image-and-title tiles in a RecyclerView and opens
 * PagerActivity for the tapped one. onCreateViewHolder sizes every tile from the screen width,
 * onBindViewHolder loads the image through Picasso and wires both views' clicks to goToPager, and
 * goToPager reads the same children list by the bound position to fill the intent extras.
 */
package com.torremex.www.altahoneh.home.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torremex.www.altahoneh.R
import com.torremex.www.altahoneh.home.models.RootCategory
import com.torremex.www.altahoneh.products.PagerActivity
import com.torremex.www.altahoneh.utils.UtilityHelper
import com.squareup.picasso.Picasso

class CategoreisAdapter(private val context: Context, private val children: List<RootCategory>) : RecyclerView.Adapter<CategoreisAdapter.CategoreisViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoreisViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sub_categories_home, parent, false)
        val width  =UtilityHelper.getScreenWidth()
        // Each tile is half the width UtilityHelper.getScreenWidth returns and takes the parent's
        // full height; a width of 1080 gives 540-wide tiles, two per screen width.
        view.layoutParams = RecyclerView.LayoutParams(width/2, RecyclerView.LayoutParams.MATCH_PARENT)
        return CategoreisViewHolder(view)
    }

    override fun getItemCount(): Int {
      return  children.size
    }

    override fun onBindViewHolder(holder: CategoreisViewHolder, position: Int) {
        val item = children[position]

        // A null or empty URL loads the placeholder directly so a recycled holder drops its old
        // image, and a URL that fails to load falls back to the same placeholder through error.
        if (!item.backgroundImageUrl.isNullOrEmpty()) {
            Picasso.get().load(children[position].backgroundImageUrl).error(R.drawable.place_holder).into(holder.categoryImage)
        } else {
            Picasso.get().load(R.drawable.place_holder).into(holder.categoryImage)

        }
        holder.categoryTitle.text = children[position].name
        // Both listeners capture the position passed to this bind, so a tap opens whichever
        // category sat at that index when the row was bound.
        holder.categoryImage.setOnClickListener {
            goToPager(position)
        }

        holder.categoryTitle.setOnClickListener {
            goToPager(position)
        }


    }

    private fun goToPager(position: Int) {
        val intent = Intent(context, PagerActivity::class.java)
        intent.putExtra("Title", children[position].name)
        // The !! throws NullPointerException on tap if this category has no id.
        intent.putExtra("id", children[position].id!!)
        intent.putExtra("position", position)
        context.startActivity(intent)
    }

    inner class CategoreisViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val categoryImage = itemView.findViewById<ImageView>(R.id.categoryImage)
        val categoryTitle = itemView.findViewById<TextView>(R.id.categoryTitle)

    }
}
