// Stand-in for an executor that runs each task at once.
package d

import java.util.concurrent.Executor

class DirectExecutor(id: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}
