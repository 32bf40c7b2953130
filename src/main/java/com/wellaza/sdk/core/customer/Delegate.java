/*
 * Lets the customer-service side push its unread count to a listener.
 */
package com.wellaza.sdk.core.customer;

/**
 * 客服系统回调：未读消息数。
 */
public interface Delegate {
    void unreadCount(int unreadCount);
}
