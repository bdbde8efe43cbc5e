package com.galmetra.android.defaults.app.api;

import com.galmetra.lib.base.net.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * File storage of the server.
 */
public interface FileApiService {

    /** Stores the file's bytes under the directory and answers the stored key. */
    @POST("file/upload")
    Observable<BaseResponse<String>> upload(@Query("dir") String dir, @Body RequestBody file);
}
