/*
 * Runs Runnable tasks through two entry points, execute and post.
 */
package app.oauth

interface TaskDispatcher {
    fun execute(task: Runnable)

    fun post(task: Runnable)
}
