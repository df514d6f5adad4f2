package com.zenvono.pay.lifecycle;

import java.util.HashMap;

/**
 * 交给聚合 SDK 的支付参数（键值对）。
 */
public class PayParams extends HashMap<String, String> {
}
