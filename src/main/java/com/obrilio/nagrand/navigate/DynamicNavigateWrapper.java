/*
 * Bundles one navigation update with its map operation and a success flag. Fields are stored as
 * given, with no null checks, and stay publicly mutable.
 */
package com.obrilio.nagrand.navigate;

public class DynamicNavigateWrapper {
    public DynamicNavigateOutput mDynamicNavigateOutput;
    public NavigateMapOperate mNavigateMapOperate;
    public boolean mSuccess;

    public DynamicNavigateWrapper(
            DynamicNavigateOutput dynamicNavigateOutput, NavigateMapOperate navigateMapOperate, boolean isSuccess) {
        this.mDynamicNavigateOutput = dynamicNavigateOutput;
        this.mNavigateMapOperate = navigateMapOperate;
        this.mSuccess = isSuccess;
    }
}
