/* Stand-in for the Play Core task API (com.google.android.play.core.tasks.OnCompleteListener):
 * told on the main thread when a Task ends. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
