/*
 * Declares per-request checks and a success callback for coordinating Glide requests.
 */
package request;

import com.bumptech.glide.request.Request;

public interface RequestCoordinator {
   boolean canNotifyStatusChanged(Request request);

   boolean canSetImage(Request request);

   boolean isAnyResourceSet();

   void onRequestSuccess(Request request);
}
