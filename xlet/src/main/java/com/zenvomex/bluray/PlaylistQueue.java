package com.zenvomex.bluray;

/**
 * Entities for the playlist manager.
 */
 
 
public final class PlaylistQueue
{
    private String name;
    private String[] entries;
    private int index = 0;

    /**
     * Input must be non-null. Example: "intro:00001,00002,loop" gives name "intro" and entries
     * {"00001","00002","loop"}. With no ':' the name stays null and the first entry starts at
     * index 1, dropping the first character.
     */
    PlaylistQueue(String in)
    {
        /* Parses "name:entry,entry,..." into the queue name and its entries. */

        int count = 0;
        for(int i = 0; i < in.length(); i++) {
            if(in.charAt(i) == ',')
                count++;
        }
        // One more entry than commas, so an input with no comma yields a single entry.
        count++;
        
        entries = new String[count];
        int prev = 0;
        int pos = 0;
        for(int i = 0; i < in.length(); i++) {
            if(in.charAt(i) == ':') {
                name = in.substring(0, i);
                prev = i;
            }
            if(in.charAt(i) == ',') {
                entries[pos++] = in.substring(prev + 1, i);
                prev = i;
            }
        }
        entries[pos] = in.substring(prev + 1, in.length());
        // Starts at -1 so the first next() returns entries[0].
        index = -1;        
    }
    
    final String getName()
    {
        return name;
    }
    
    /**
     * Returns next playlist in the queue, or null once the end is reached.
     * A "loop" entry jumps back to the first in queue.
     */
    final String next()
    {
        index++;
        if(isExhausted())
            return null;
        // After "loop" index is 0, so the following next() returns entries[1], not entries[0]; a
        // queue whose first entry is "loop" keeps returning it.
        if(entries[index].compareToIgnoreCase("loop") == 0)
            index = 0;
        return entries[index];
    }
    
    final boolean isExhausted()
    {
        // Only true once next() has stepped exactly one past the last entry; a queue with a "loop"
        // entry never gets here.
        if(index == entries.length)
            return true;
        return false;
    }
}
