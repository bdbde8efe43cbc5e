/*
 * A paper response as deserialized from the server, exposed only through getters; the item, the
 * exam and each result entry are kept as untyped Objects, and any absent part stays null.
 */
package com.galmetra.android.defaults.exam.domain;

import java.util.List;

/** An exam paper: its items, the exam, and per question whether the answer passed. */
public class ExamPagerBean {
    private Object examPaperItem;
    private Object examInfo;
    private List<Object> examResultDetailList;

    public Object getExamPaperItem() {
        return examPaperItem;
    }

    public Object getExamInfo() {
        return examInfo;
    }

    public List<Object> getExamResultDetailList() {
        return examResultDetailList;
    }
}
