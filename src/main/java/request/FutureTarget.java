/*
 * Declares a Glide target that is also a Future, so a caller can wait for or cancel a load through
 * the same object that receives the target callbacks. Every member here re-declares a Target
 * method, with getRequest and setRequest allowing null; the Future methods are inherited
 * unchanged.
 */
package request;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.Request;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R>, Target<R> {
   @Override
   @Nullable
   Request getRequest();

   @Override
   void getSize(SizeReadyCallback callback);

   @Override
   void onDestroy();

   @Override
   void onLoadCleared(@Nullable Drawable placeholder);

   @Override
   void onLoadFailed(@Nullable Drawable errorDrawable);

   @Override
   void onLoadStarted(@Nullable Drawable placeholder);

   @Override
   void onResourceReady(R resource, Transition<? super R> transition);

   @Override
   void onStart();

   @Override
   void onStop();

   @Override
   void removeCallback(SizeReadyCallback callback);

   @Override
   void setRequest(@Nullable Request request);
}
