/*
 * Holds started CommandThreads so an acknowledgement can be matched to its sender by transaction
 * ID. addCommand starts each thread at once, after pruning finished ones from a non-empty list,
 * and RemoveCommand clears the sending flag of every thread with the given ID.
 */
package com.elsalia.bt;

import java.util.ArrayList;

public class CommandQueue {
    ArrayList<CommandThread> mvCommand = new ArrayList<CommandThread>();

    public synchronized void addCommand(CommandThread commandThread) {
        if (mvCommand.isEmpty()) {
            mvCommand.add(commandThread);
            mvCommand.get(0).start();

        } else {
            // Walks backward so removing an entry does not skip the one after it.
            for (int i=mvCommand.size() - 1; i>=0; i--) {
                if ((mvCommand.get(i) == null) || (mvCommand.get(i).isRunning() == false)) {
                   mvCommand.remove(i);
                }
            }

            mvCommand.add(commandThread);
            mvCommand.get(mvCommand.size() - 1).start();
        }
    }

    public synchronized void RemoveCommand(byte transID) {
        for (int i = 0; i < mvCommand.size(); i++) {
            if (transID ==  mvCommand.get(i).getTransID()) {
                mvCommand.get(i).setSending(false);
            }
        }
    }

    public int getSize(){
        return mvCommand.size();
    }
}
