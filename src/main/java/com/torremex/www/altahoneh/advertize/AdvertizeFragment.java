/*
 * Runs the advertisement splash screen. It requests the advertisement from the API, shows the
 * first image for three seconds while the timer button counts down, then routes the user to
 * Master, CompleteProfile or SignUp. When the device is offline, or when any step of the response
 * or the image load fails, it routes at once. Tapping the timer button skips ahead, and tapping
 * the image opens Master with a product or category target; both taps cancel the pending delayed
 * runnable so routing happens only once. The host activity is captured on attach and used for
 * every navigation.
 */
package com.torremex.www.altahoneh.advertize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torremex.www.altahoneh.CompleteProfile;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.SignUp;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvertizeFragment extends Fragment {

    private TimerButton timerButton;
    private final Handler handler = new Handler();
    private ImageView advertiseImage;
    /**
     * Set from any response that has a body, even an unsuccessful one. Both click handlers do
     * nothing while it is null.
     */
    private AdvertizingModel advertizingModel;
    private ProgressBar progressBar;
    /**
     * Read once in onViewCreated, so later changes to the preference are not seen by
     * whichActivityToGo.
     */
    private String isCompleted;
    /**
     * Assigned by onAttachToContext. Attach comes before view creation in the fragment lifecycle,
     * so onViewCreated can use it.
     */
    private Activity activity;

    public AdvertizeFragment() {
        // Required empty public constructor
    }

    public static AdvertizeFragment newInstance() {
        return new AdvertizeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.advertize_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            UtilityHelper.getTokens(activity);
            isCompleted = UtilityHelper.getPref("isCompleted", activity);
            //init
            timerButton = view.findViewById(R.id.timer_button);
            advertiseImage = view.findViewById(R.id.advertiseImage);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner with the accent color by multiplying its drawable.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);
            // Hidden only by the Picasso callbacks.
            showProgressBar();

            if (Connectivity.isConnected(activity)) {
                getAdvertiseAPI();
            } else {
                // With no connection the advertisement is skipped entirely and the user is routed
                // immediately.
                skipAfter(0);
            }

            timerButton.setCustomClickListener(new TimerButton.CustomOnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertizingModel != null) {
                        // Disabling both views and removing the runnable stop a second tap or the
                        // timer from routing again.
                        advertiseImage.setEnabled(false);
                        timerButton.setEnabled(false);
                        timerButton.end();
                        handler.removeCallbacks(runnable);
                        whichActivityToGo();
                    }
                }
            });

            advertiseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertizingModel != null && advertizingModel.getData() != null) {
                        advertiseImage.setEnabled(false);
                        timerButton.setEnabled(false);
                        timerButton.end();
                        handler.removeCallbacks(runnable);


                        Intent intent = new Intent(getActivity(), Master.class);
                        // A product id takes priority over a category id. With neither, Master
                        // opens with no GCM extras.
                        if (advertizingModel.getData().getProductId() != null) {
                            intent.putExtra("GCM", "Product");
                            intent.putExtra("GCMID", "" + advertizingModel.getData().getProductId());
                        } else if (advertizingModel.getData().getCategoryId() != null) {
                            intent.putExtra("GCM", "Category");
                            intent.putExtra("GCMID", "" + advertizingModel.getData().getCategoryId());
                        }
                        activity.startActivity(intent);
                        Bungee.windmill(activity);
                        // Finishing removes the splash screen from the back stack.
                        activity.finish();
                    }
                }
            });
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /***
     * Get the advertise from API
     */
    private void getAdvertiseAPI() {
        showProgressBar();
        CommonAPI mAPIService = RetrofitClient.getClient().create(CommonAPI.class);
        mAPIService.getAdvertise(1).enqueue(new Callback<AdvertizingModel>() {
            @Override
            public void onResponse(Call<AdvertizingModel> call, Response<AdvertizingModel> response) {
                if (response.body() != null) {
                    advertizingModel = response.body();
                    // Each missing level (a failed flag, no data, or a null or empty image list)
                    // falls through to skipAfter(0), so every outcome leads to routing.
                    if (advertizingModel.getIsSucceeded()) {
                        if (advertizingModel.getData() != null) {
                            if (advertizingModel.getData().getImages() != null) {
                                if (advertizingModel.getData().getImages().size() > 0) {
                                    // Only the first image is shown, and any others are ignored.
                                    loadImageIntoImageView(advertizingModel.getData().getImages().get(0).getImageUrl());
                                } else {
                                    skipAfter(0);
                                }
                            } else {
                                skipAfter(0);
                            }
                        } else {
                            skipAfter(0);
                        }
                    } else {
                        skipAfter(0);
                    }
                } else {
                    skipAfter(0);
                }
            }

            @Override
            public void onFailure(Call<AdvertizingModel> call, Throwable t) {
                // A network or parse failure routes immediately, like any other missing
                // advertisement.
                skipAfter(0);
            }
        });
    }

    /***
     * Load the image into Image View by using picasso library
     */
    private void loadImageIntoImageView(String imageUrl) {
        Picasso.get().load(imageUrl).into(advertiseImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                hideProgressBar();
                // The three-second wait starts only once the image is on screen, so a slow
                // download does not shorten the display time.
                skipAfter(3);
            }

            @Override
            public void onError(Exception e) {
                // A failed image download routes at once without the timer.
                hideProgressBar();
                skipAfter(0);
            }
        });
    }

    /***
     * Moves on after the given number of seconds, showing the timer meanwhile; zero moves on at once.
     */
    private void skipAfter(int seconds) {
        // For example, 3 gives 3000 ms, used both as the timer animation length and as the
        // runnable delay, so the countdown ends as routing starts.
        if (seconds == 0) {
            whichActivityToGo();
        } else {
            long millis = seconds * 1000;
            timerButton.setDuration(millis);
            timerButton.startAnimation();
            handler.postDelayed(runnable, millis);
        }
    }

    /**
     * Posted only by skipAfter with a non-zero delay, and removed by either click handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            whichActivityToGo();
        }
    };

    /**
     * startActivity method that will start activity according to parameter passes
     */
    private void startActivity(Class<?> targetClass) {
        // Skips navigation once the fragment is detached. With CLEAR_TOP, if the target already
        // runs in this task, the activities above it are closed.
        if (isAdded()) {
            Intent mIntent = new Intent(getActivity(), targetClass);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mIntent);
            activity.finish();
        }
    }


    /**
     * whichActivityToGo method that will compare session token, to check if user logged in and then
     * redirect to dashboard or to complete the profile, otherwise redirect to sign up activity.
     */
    private void whichActivityToGo() {
        // SessionToken is read at call time, while isCompleted is the value cached in
        // onViewCreated.
        if (GlobalConstants.SessionToken != null) {
            if (isCompleted != null && isCompleted.equals("true")) {
                startActivity(Master.class);
            } else {
                startActivity(CompleteProfile.class);
            }
        } else {
            startActivity(SignUp.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Context) already stores the activity; this overload also does so on versions
        // below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        // Contexts that are not activities are ignored, leaving activity unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

    }
}
