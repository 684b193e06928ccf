/*
 * Builds an ordered list of processing steps. Each fluent method appends one Step whose operation
 * comes from OperateEnum and whose second argument is null, then returns this. Calls can therefore
 * be chained, and their order is the step order: create().acceptRevisionsStep().convertToPDFStep()
 * yields two steps, revisions first.
 */
package com.ralvalor.filetransfer.bean;

import com.ralvalor.filetransfer.enums.OperateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * function:操作参数
 */
public class OperateParam {

    /**
     * 文档文档流程步骤
     */
    private List<Step> steps;

    public OperateParam(List<Step> steps) {
        this.steps = steps;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    /**
     * Creates the list lazily because the constructor and setSteps both accept null.
     */
    public void addStep(Step step) {
        if (steps == null) {
            steps = new ArrayList<>();
        }
        steps.add(step);
    }

    /**
     * Starts with an empty mutable list. create(List) uses the given list itself, so later steps
     * are added to the caller's list.
     */
    public static OperateParam create() {
        return new OperateParam(new ArrayList<>());
    }

    public static OperateParam create(List<Step> steps) {
        return new OperateParam(steps);
    }

    public OperateParam deleteCommentStep() {
        this.addStep(new Step(OperateEnum.DELETECOMMENTS.getOperate(), null));
        return this;
    }

    public OperateParam acceptRevisionsStep() {
        this.addStep(new Step(OperateEnum.ACCEPTREVISIONS.getOperate(), null));
        return this;
    }

    public OperateParam convertToPDFStep() {
        this.addStep(new Step(OperateEnum.CONVERTTOPDF.getOperate(), null));
        return this;
    }

    public OperateParam convertToTXTStep() {
        this.addStep(new Step(OperateEnum.CONVERTTOTXT.getOperate(), null));
        return this;
    }

    public OperateParam trackRevisionsStep() {
        this.addStep(new Step(OperateEnum.TRACKREVISIONS.getOperate(), null));
        return this;
    }

    public OperateParam cleanStep() {
        this.addStep(new Step(OperateEnum.CLEAN.getOperate(), null));
        return this;
    }

    public OperateParam mergePdfStep() {
        this.addStep(new Step(OperateEnum.MERGEPDF.getOperate(), null));
        return this;
    }

    public OperateParam exportStep() {
        this.addStep(new Step(OperateEnum.EXPORT.getOperate(), null));
        return this;
    }

    /**
     * Unlike the other builders its name has no Step suffix, but it appends a SAVE step in the
     * same way.
     */
    public OperateParam save() {
        this.addStep(new Step(OperateEnum.SAVE.getOperate(), null));
        return this;
    }
}
