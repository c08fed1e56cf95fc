package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. What the views ask of the viewer's controller. */
public interface IActivityController {

    Activity getActivity();

    DocumentModel getDocumentModel();

    ZoomModel getZoomModel();
}
