/*
 * Subclassing ArrayList lets Gson parse a JSON array of UploadRequestItem without TypeToken.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.models

class UploadRequest : ArrayList<UploadRequestItem>()
