/*
 * Declares callbacks for a load's failure, given a possibly null GlideException, and its success,
 * each receiving the model, target and first-resource flag.
 */
package request;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

public interface RequestListener<R> {
   boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<R> target, boolean isFirstResource);

   boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
