/*
 * Login result: the verified user on success, or a code and message.
 */
package com.game.usdk.listener;

import com.game.usdk.model.GameUser;

/**
 * 登录回调，成功时返回经服务器校验后的用户
 */
public interface GameULoginListener {
    void loginSuccess(GameUser gameUser);

    void loginFail(int code, String errMsg);
}
