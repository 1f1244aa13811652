package com.quatero.cloudgame.service.env;

import android.content.Context;

/**
 * The environment is a plain int, read and written through a Context.
 */
public interface EnvProtocol {

    /**
     * 设置当前环境
     *
     * @param context 上下文
     * @param env     环境值
     */
    void setEnv(Context context, int env);

    /**
     * 获取当前环境
     *
     * @param context 上下文
     * @return 环境值
     */
    int getEnv(Context context);
}
