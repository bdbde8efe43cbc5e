/*
 * Holds one user's study statistics as an immutable value; every field except levelNumber is
 * nullable, so each reader must handle a missing value.
 */
package com.galmetra.biz.mine.mvp.model.bean

/**
 * As a data class, equality, hashCode and copy() cover all eleven constructor fields.
 */
data class UserStatisticsBean(
    /**
     * 业务中台当前已用积分
     */
    val studyScore: Double?,
    /**
     * 完成进度
     */
    val finishPeriod: Double?,
    /**
     * 金币数量
     */
    val coinAmount: Int?,
    /**
     * 学习时间
     */
    val learnTime: Double?,
    /**
     * 业务中台当前可用积分
     */
    val creditCanUse: Double?,
    /**
     * 中台获取的总学分
     */
    val creditTotal: Double?,
    /**
     * 会员等级
     */
    val levelNumber: Int,
    val allTime: Long?,
    /**
     * 业务中台分享给他人的分数
     */
    val shareScore: Double?,
    /**
     * 总任务积分
     */
    val scoreTarget: Double?,
    /**
     * 业务中台目标总分享积分信息
     */
    val shareScoreTarget: Double?,

    )
