/*
 * Empty marker with no fields; only its type carries meaning.
 */
package com.valsavik.steven.houseinspector.event;

/**
 * 事件Bean类
 */
public class UpdateKnowledgeCommentEvent {
    public UpdateKnowledgeCommentEvent() {
        super();
    }
}
