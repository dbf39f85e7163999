/*
 * Shows one image, loaded from a URL passed in the Intent, in a zoomable PhotoView under a toolbar
 * titled from the same Intent. The toolbar arrow and the system back button both go through
 * back(). When FromCheckOut is set, leaving first swaps in a small circular copy of the image and
 * fades it in before the screen closes; otherwise the screen closes at once.
 */
package com.torremex.www.altahoneh;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CircleTransform;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageActivity extends BaseBlackActivity {


    //UI
    private PhotoView photoView;
    //DATA
    private String Title, ImageUrl;
    private boolean FromCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ImageActivity.class, "ImageActivity"));
        setContentView(R.layout.image_activity);
        Intent intent = getIntent();
        // All three extras come from getExtras(). A missing FromCheckOut reads as false.
        Title = intent.getExtras().getString("Title");
        ImageUrl = intent.getExtras().getString("ImageURL");
        FromCheckOut = intent.getExtras().getBoolean("FromCheckOut");
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // A width of 0 with a height of 1000 makes Picasso keep the aspect ratio. A failed load
        // shows the placeholder drawable.
        Picasso.get().load(ImageUrl).resize(0, 1000).error(R.drawable.long_place_holder).into(photoView);
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        photoView = (PhotoView) findViewById(R.id.photoView);
    }

    private void back() {

        if (!FromCheckOut) {
            // Calls super.onBackPressed directly because this class's onBackPressed calls back(),
            // which would loop.
            super.onBackPressed();
            Bungee.slideLeft(ImageActivity.this);
        } else {
            photoView.setAlpha(0.5f);
            // The 300x300 circular reload starts at half opacity, and the screen closes only when
            // the 300 ms fade to full opacity ends. If the load fails, the screen closes at once
            // without the fade.
            Picasso.get().load(ImageUrl).resize(300, 300).transform(new CircleTransform()).into(photoView, new Callback() {
                @Override
                public void onSuccess() {
                    photoView.animate().setDuration(300).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The qualified super call reaches AppCompat's back handling and skips
                            // this class's override.
                            ImageActivity.super.onBackPressed();
                            Bungee.slideLeft(ImageActivity.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }

                @Override
                public void onError(Exception e) {
                    ImageActivity.super.onBackPressed();
                    Bungee.slideLeft(ImageActivity.this);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
