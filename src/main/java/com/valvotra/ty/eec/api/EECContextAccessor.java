/*
 * Gives static access to the Context from the holder inherited from IgnoreBase, so callers need no
 * instance.
 */
package com.valvotra.ty.eec.api;

import com.valvotra.ty.eec.api.assist.Context;
import com.valvotra.ty.eec.api.assist.IgnoreBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**通过静态方法访问上下文
 * 未设置holder时返回一个空的context，保证任何时候都有可用的context
 * */
public class EECContextAccessor extends IgnoreBase {
    public static Context getContext() {
        if (holder == null) {
            // With no holder set, each call builds new empty collections, so anything written into
            // them is lost by the next call.
            return new Context() {
                @Override
                public <T> List<T> getExtObject() {
                    return new ArrayList<>();
                }
                @Override
                public Map<String, Object> getRuntimeContext() {
                    return new HashMap<>();
                }
            };
        }
        // Once setHolder has run, every call goes to the registered holder.
        return holder.getContext();
    }

}
