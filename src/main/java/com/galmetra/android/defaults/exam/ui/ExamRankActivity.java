/*
 * Shows one exam's ranking as a plain list. It reuses the community list layout for the title,
 * back arrow and RecyclerView, and binds each RankItem into one formatted line. The list loads
 * once in onCreate from ExamService.rank, using the id in the "examId" extra.
 * ResponseUtils.handleResult turns the envelope into the list handed to setList, and errors that
 * reach the subscriber become a toast.
 */
package com.galmetra.android.defaults.exam.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.exam.api.ExamService;
import com.galmetra.lib.base.net.ApiClient;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.net.ResponseUtils;
import com.galmetra.lib.base.net.exception.ExceptionHandle;
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils;

import java.util.List;

/**
 * The ranking of the exam "examId", from the server: rank, name and score.
 */
public class ExamRankActivity extends AppCompatActivity {

    /** One line of the ranking. */
    public static class RankItem {
        /**
         * No accessors: convert reads these fields directly.
         */
        int rank;
        String name;
        double score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_community_list_activity);
        ((TextView) findViewById(R.id.tvCommunityListTitle)).setText(R.string.exam_detail_rank_btn);
        findViewById(R.id.ivCommunityListBack).setOnClickListener(v -> finish());
        BaseQuickAdapter<RankItem, BaseViewHolder> adapter = new BaseQuickAdapter<RankItem, BaseViewHolder>(R.layout.biz_community_line_item) {
            @Override
            protected void convert(BaseViewHolder holder, RankItem item) {
                // The line string takes three format arguments in this order: rank as an int, name
                // as a string, score as a double. Any change to the resource's placeholders must
                // keep that order and those types.
                holder.setText(R.id.tvCommunityLineItem, getString(R.string.exam_rank_line, item.rank, item.name, item.score));
            }
        };
        RecyclerView list = findViewById(R.id.rvCommunityList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // A missing extra gives a null id, which Retrofit leaves out of the query.
        ApiClient.create(ExamService.class).rank(getIntent().getStringExtra("examId"))
                .compose(SchedulerUtils.INSTANCE.<BaseResponse<List<RankItem>>>ioToMain())
                .compose(ResponseUtils.INSTANCE.handleResult())
                .subscribe(adapter::setList, error -> ToastUtils.showShort(ExceptionHandle.INSTANCE.handleMessage(error)));
    }
}
