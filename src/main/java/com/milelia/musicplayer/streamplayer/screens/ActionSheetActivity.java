/*
 * Hosts a fragment as an animated sheet over a dimmed overlay in its own activity.
 * ActionSheetLauncher parks the fragment in ObjectCache and passes only the returned key in the
 * "fragment" extra. onCreate takes the fragment back and adds it to mainContent, and shortly
 * afterwards grows mainContent to the fragment view's height while the overlay fades in. Back, a
 * tap on the overlay or the fragment's dismiss() all run the reverse animation and finish the
 * activity when it ends.
 */
package com.milelia.musicplayer.streamplayer.screens;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.database.model.HDModel;
import com.milelia.musicplayer.streamplayer.utilities.ObjectCache;

public class ActionSheetActivity extends FragmentActivity {
    private ActionSheetFragment fragment;
    private RelativeLayout mainContent;
    private View overlay;
    private boolean animating;
    private boolean dismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_sheet);
        overlay = findViewById(R.id.overlay);
        mainContent = findViewById(R.id.mainContent);
        // The click listener makes the sheet clickable, so taps inside it are consumed there
        // rather than passed to views behind it.
        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // With no fragment for the key there is nothing to show, so the activity closes at once
        // and no opening animation is scheduled.
        fragment = ObjectCache.takeObject(getIntent().getStringExtra("fragment"));
        if (fragment == null) {
            finish();
            return;
        } else {
            fragment.closeListener = new ActionSheetFragment.CloseListener() {
                @Override
                public void onClose() {
                    onBackPressed();
                }
            };
            // The transaction commits asynchronously, so the fragment's view may not exist yet;
            // the opening animation that reads its height is therefore posted 50 ms later.
            getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment, fragment.getTag()).commitAllowingStateLoss();
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSheet(false, null);
            }
        },50);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the closing animation, and finish() runs only when it completes;
        // animateSheet drops the request while the sheet is still opening.
        animateSheet(true, new DismissCallback() {
            @Override
            public void onDismissed() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the window transition so that only the sheet's own animation is seen when the
        // activity leaves.
        overridePendingTransition(0, 0);
    }

    private void animateSheet(final boolean dismissing, final DismissCallback callback) {
        // Opening may run whenever no animation is running; closing also needs dismissed, which
        // becomes true only after an opening animation ends, so a back press before the sheet is
        // fully open is ignored.
        if ((dismissed || !dismissing) && !animating) {
            animating = true;
            // The height animates from its current value to the fragment view's layout height when
            // opening, or to 0 when closing; each frame writes it back through setLayoutParams so
            // the layout is redone.
            ValueAnimator heightAnimator = ValueAnimator.ofFloat(mainContent.getLayoutParams().height, dismissing ? 0.0f : fragment.getView().getLayoutParams().height);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mainContent.getLayoutParams().height = (int)((float)animation.getAnimatedValue());
                    mainContent.setLayoutParams(mainContent.getLayoutParams());
                }
            });
            heightAnimator.setEvaluator(new FloatEvaluator());
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.setDuration(250);
            heightAnimator.start();
            overlay.setVisibility(View.VISIBLE);
            // The overlay fades between 0 and 0.5 alpha in step with the height animation, both
            // lasting 250 ms, and only this animator's end updates the flags and fires the
            // callback.
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(dismissing ? 0.5f : 0.0f, !dismissing ? 0.5f : 0.0f);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    overlay.setAlpha((float)animation.getAnimatedValue());
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After opening, dismissed is true, which allows a later close; after closing
                    // it is false again and the overlay is hidden.
                    dismissed = !dismissing;
                    if (dismissing) {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                    animating = false;
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation leaves dismissed unchanged and never calls the
                    // callback, so a pending finish() is skipped.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnimator.setEvaluator(new FloatEvaluator());
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.setDuration(250);
            alphaAnimator.start();
        }
    }

    interface DismissCallback {
        void onDismissed();
    }

    public static class ActionSheetFragment extends Fragment {
        public CloseListener closeListener;

        /**
         * Does nothing unless a hosting ActionSheetActivity has set closeListener, which routes
         * the call to its animated back handling.
         */
        public final void dismiss() {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }

        public interface CloseListener {
            void onClose();
        }
    }

    public static final class ActionSheetLauncher {

        public static void launch(Context context, Fragment fragment) {
            Intent intent = new Intent(context, ActionSheetActivity.class);
            // NEW_TASK lets the launch come from a non-activity context, and NO_ANIMATION leaves
            // the sheet's own animation as the only transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("fragment", ObjectCache.putObject(fragment));
            context.startActivity(intent);
        }

        public static void launch(Context context, Fragment fragment, HDModel model) {
            Intent intent = new Intent(context, ActionSheetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("fragment", ObjectCache.putObject(fragment));
            // The model travels as an ordinary extra alongside the cache key for the fragment.
            intent.putExtra("model", model);
            context.startActivity(intent);
        }
    }
}
