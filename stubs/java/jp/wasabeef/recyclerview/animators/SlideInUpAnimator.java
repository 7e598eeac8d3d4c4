// Stand-in for recyclerview-animators' SlideInUpAnimator: added rows slide up from one row below.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideInUpAnimator extends RecyclerView.ItemAnimator {
    @Override
    public void animateAdd(RecyclerView.ViewHolder holder) {
        Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(300);
        holder.itemView.startAnimation(slide);
    }
}
