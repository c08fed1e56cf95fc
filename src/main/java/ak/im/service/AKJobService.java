/*
 * Hands each scheduled job to a main-thread handler as message 1. The handler finishes the job and
 * asks for it to be rescheduled, then restarts the core service. It also cancels the connectivity
 * job scheduler when battery optimizations are not ignored. onStopJob drops any pending message 1
 * and asks for no reschedule.
 */
package ak.im.service;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AKJobService extends JobService {
    String logTag = "AKJobService";
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(logTag,"on start job");
        handler.sendMessage(Message.obtain(handler,1,jobParameters));
        // Returning true keeps the job marked as running until the handler calls jobFinished with
        // these parameters.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        //移除所有消息
        handler.removeMessages(1);
        return false;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //关闭当前任务
            jobFinished((JobParameters) msg.obj,true);
            Log.i(logTag,"start ak-core service in job service");
            //重启AK-Core服务
            AkeyChatUtils.startAKCoreService(AKJobService.this);
            //关闭任务调度器
            if(!AkeyChatUtils.isIgnoringBatteryOptimizations())
                AkeyChatUtils.cancelConnectivityJobScheduler();
            return true;
        }
    });
}
