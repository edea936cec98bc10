package com.quasator.storyhighlightmaker.buyfeedback;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's advice as it is reported: the text, the platform (2), the VIP state (0 none, 1
 * personal, 2 commercial) and the filter tags chosen when it was written.
 */
public class AdviceBean {
    public String content;
    public int platform;
    public int vip;
    public List<String> tags = new ArrayList<>();
}
