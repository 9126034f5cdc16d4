/*
 * Hands out positive int ids that stay unique until released, cycling through 1 to 2,000,000,000.
 */
package pribevan.marssdk.storage;

import java.util.HashMap;
import java.util.Map;

public class IdAllocator {
    public static IdAllocator instance;
    private Map<Integer, Boolean> usedIds = new HashMap<Integer, Boolean>();
    private int lastId = 0;

    public static IdAllocator getInstance(){
        if(instance == null)
            instance = new IdAllocator();
        return instance;
    }

    public void release(int id) {
        usedIds.remove(id);
    }

    public int nextId() {
        advance();
        return lastId;
    }

    /**
     * Wraps to 1 once past the limit and skips any id still in use. For example, after
     * 2,000,000,000, with 1 in use, the next id is 2. Zero is never returned.
     */
    public void advance() {
        this.lastId++;
        if (this.lastId > 2000000000)
        {
            this.lastId = 1;
        }

        while(usedIds.containsKey(lastId)){
            this.lastId++;
            if (this.lastId > 2000000000)
            {
                this.lastId = 1;
            }
        }

        usedIds.put(lastId, true);
    }
}
