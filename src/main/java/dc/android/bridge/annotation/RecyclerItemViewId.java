package dc.android.bridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 为每个 ViewHolder 中的 itemView 设置 id. 来标注childView
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface RecyclerItemViewId {
    /**
     * Kept at runtime so it can be read through reflection.
     */
    int value();
}
