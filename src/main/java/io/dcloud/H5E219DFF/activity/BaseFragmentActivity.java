/*
 * Keeps a back stack of fragments inside one activity. The fragments list holds them newest first,
 * with currFragment at index 0. addFragment, showFragment and replaceFragment push or swap
 * entries, hiding rather than destroying what they cover. The Back key asks the current fragment
 * for a result Bundle and passes it through onFinish to backFragment. backFragment removes the top
 * fragment, hands the result to the one below and shows it, or finishes the activity when only one
 * is left. nextFragment creates fragments by reflection and pushes them with addFragment.
 */
package io.dcloud.H5E219DFF.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 需要使用Fragment的基类Activity
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected FragmentManager mFragmentManager;
    protected List<BaseFragment> fragments;
    protected BaseFragment currFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<BaseFragment>();
    }

    /**
     * 添加Fragment
     *
     * @param containerViewId 父窗口Id
     * @param fragment        需加载的Fragment
     */
    protected void addFragment(int containerViewId, BaseFragment fragment) {
        // Example: with fragments [A] and A current, adding B hides A, adds B to the container and
        // leaves [B, A] with B current; A keeps its state so backFragment can show it again.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (currFragment != null) {
            // The animations are set before hide and add so that they apply to both operations in
            // this transaction.
            ft.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_alpha_to_min);
            ft.hide(currFragment);
        }
        ft.add(containerViewId, fragment);
        ft.commit();
        fragments.add(0, fragment);
        currFragment = fragment;
    }
    
    /**
     * 显示Fragment 
     * 已添加显示 没添加先添加再显示
     * 
     * @param containerViewId 父窗口Id
     * @param fragment        需加载的Fragment
     */
    public void showFragment(int containerViewId, BaseFragment fragment) {
        // Selecting the fragment that is already current does nothing.
        if (currFragment != fragment) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (currFragment != null) {
                ft.hide(currFragment);
            }
            if (fragments.contains(fragment)) {
                ft.show(fragment);
                // The shown fragment becomes the top again, so Back leaves it first.
                fragments.remove(fragment);
                fragments.add(0, fragment);
            } else {
                ft.add(containerViewId, fragment);
                fragments.add(0, fragment);
            }
            ft.commit();
            currFragment = fragment;
        }
    }

    /**
     * 替换Fragment 并不添加到Fragment栈
     *
     * @param id
     * @param fragment
     */
    protected void replaceFragment(int id, BaseFragment fragment) {
        // The new fragment takes the replaced one's place in the list, so the stack does not grow
        // and backFragment never returns to the fragment the manager has removed.
        if (currFragment != fragment) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (currFragment != null) {
                ft.setCustomAnimations(R.anim.fragment_slide_in_left, R.anim.fragment_alpha_to_min);
                ft.replace(id, fragment);
                Collections.replaceAll(fragments, currFragment, fragment);
            } else {
                ft.add(id, fragment);
            }
            ft.commit();
            currFragment = fragment;
        }
    }

    /**
     * 回退Fragment
     */
    protected void backFragment(Bundle bundle) {
        // Example: with [C, B, A], C is removed, B receives the bundle and is shown, and the list
        // becomes [B, A]. With [A] alone, the activity finishes.
        if (fragments.size() >= 2) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            BaseFragment toFragment = fragments.get(1);
            if (bundle != null) {
                // The result is delivered before the transaction is committed, so the fragment
                // already has it when it is shown again.
                toFragment.nextFragmentBack(bundle);
            }
            ft.setCustomAnimations(R.anim.fragment_alpha_to_max, R.anim.fragment_slide_right_out);
            ft.remove(currFragment);
            ft.show(toFragment);
            ft.commit();
            fragments.remove(0);
            currFragment = toFragment;
        } else {
            finish();
        }

    }

    /**
     * 反射创建Fragment
     *
     * @param clazz
     * @param bundle
     * @return
     */
    protected BaseFragment createFragment(Class<? extends BaseFragment> clazz, Bundle bundle) {
        BaseFragment fragment = null;
        try {
            // Requires a public no-argument constructor. On failure the error is printed and null
            // is returned, which nextFragment checks.
            fragment = clazz.newInstance();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * 反射创建Fragment
     *
     * @param name
     * @param bundle
     * @return
     */
    protected BaseFragment createFragment(String name, Bundle bundle) {
        BaseFragment fragment = null;
        try {
            // name must be a fully qualified class name. A class that is not a BaseFragment fails
            // the cast and, like every other exception here, yields null.
            Class clazz = Class.forName(name);
            fragment = (BaseFragment) clazz.newInstance();
            // Arguments are set even when bundle is null.
            fragment.setArguments(bundle);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * @param bundle 结束当前Fragment页面 并携带结果返回上一Fragment
     */
    public void onFinish(Bundle bundle) {
        backFragment(bundle);
    }

    /**
     * 下一Fragment
     *
     * @param containerViewId
     * @param clazz
     * @param bundle
     */
    public void nextFragment(int containerViewId, Class<? extends BaseFragment> clazz, Bundle bundle) {
        BaseFragment fragment = createFragment(clazz, bundle);
        if (fragment != null) {
            addFragment(containerViewId, fragment);
        }
    }

    /**
     * @param containerViewId
     * @param name
     * @param bundle
     */
    public void nextFragment(int containerViewId, String name, Bundle bundle) {
        BaseFragment fragment = createFragment(name, bundle);
        if (fragment != null) {
            addFragment(containerViewId, fragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKey = false;
        Bundle bundle;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here. The current fragment's result, possibly null, goes to
            // the previous fragment, and a null result skips nextFragmentBack.
            bundle = currFragment.onBackKeyDown();
            onFinish(bundle);
            isKey = true;
        } else {
            isKey = super.onKeyDown(keyCode, event);
        }
        return isKey;
    }
}
