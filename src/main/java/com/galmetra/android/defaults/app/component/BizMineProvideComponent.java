/*
 * Answers CC calls to the biz_mine_provide component. Its one action uploads the file at the path
 * given as the no-key param, under the face type. It then replies asynchronously with the key the
 * server returns, or with the handled error message. Any other action gets an unsupported-action
 * error at once.
 */
package com.galmetra.android.defaults.app.component;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.galmetra.android.defaults.app.api.FileApiService;
import com.galmetra.lib.base.net.ApiClient;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.net.ResponseUtils;
import com.galmetra.lib.base.net.exception.ExceptionHandle;
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Receiver of the mine module's calls to the app: mine_face_info_upload_provide uploads the face image at the
 * given path (the no-key param) to the server and answers its stored key.
 */
public class BizMineProvideComponent implements IComponent {

    @Override
    public String getName() {
        return "biz_mine_provide";
    }

    @Override
    public boolean onCall(CC cc) {
        if (!"mine_face_info_upload_provide".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
            return false;
        }
        File image = new File(String.valueOf((Object) cc.getParamItemWithNoKey()));
        // The request runs on the io scheduler and delivers on the main thread. handleResult
        // unwraps the response's String data, which becomes the no-key success value.
        ApiClient.create(FileApiService.class).upload("face", RequestBody.create(MediaType.parse("image/*"), image))
                .compose(SchedulerUtils.INSTANCE.<BaseResponse<String>>ioToMain())
                .compose(ResponseUtils.INSTANCE.<String>handleResult())
                .subscribe(key -> CC.sendCCResult(cc.getCallId(), CCResult.successWithNoKey(key)),
                        e -> CC.sendCCResult(cc.getCallId(), CCResult.error(ExceptionHandle.INSTANCE.handleMessage(e))));
        // True tells CC that the result comes later, from the subscriber above, so the call stays
        // open until the upload ends.
        return true;
    }
}
