/*
 * Callback that receives a JsonResponse together with its originating request and any collected
 * exceptions.
 */
package com.gm.mpvi.services.helpers;

import java.util.ArrayList;

public interface JsonOnServiceResponseListener {
	void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> errorExceptions);

}
