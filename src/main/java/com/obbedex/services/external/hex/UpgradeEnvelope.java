/*
 * Maps the need_update and update_info fields of an upgrade reply.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class UpgradeEnvelope extends BaseResponse {

    @Exported
    @JsonField("need_update")
    private boolean needUpdate;

    @Exported
    @JsonField("update_info")
    private UpgradeInfo upgradeInfo;

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public boolean isNeedUpdate() {
        // An update counts only when the flag is set and the info has a non-empty url and md5 and
        // a non-zero size; a true flag with incomplete info reads as no update.
        return needUpdate && upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getUrl())
                && !TextUtils.isEmpty(upgradeInfo.getMd5()) && upgradeInfo.getSize() != 0;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public String toString() {
        return "UpgradeEnvelope{" +
                "needUpdate=" + needUpdate +
                ", upgradeInfo=" + upgradeInfo +
                '}';
    }
}
