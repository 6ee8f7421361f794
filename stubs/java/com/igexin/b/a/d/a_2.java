/*
 * Stand-in for the base class of the push SDK's network responses, which no registry serves.
 * com.igexin.push.f.a.BaseResponse extends it; nothing of it is called.
 */
package com.igexin.b.a.d;

public abstract class a_2 {
}
