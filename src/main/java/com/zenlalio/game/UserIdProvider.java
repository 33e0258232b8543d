/*
 * Package-private interface: per-key remove, save and reset plus two boolean checks, a name getter
 * and setter, an enable switch, and three views returning maps of maps along with one section
 * looked up by id.
 */
package com.zenlalio.game;

import java.util.Map;

interface UserIdProvider {
    
    public String getName2();
    
    public void setName(String name);

    public void remove(String key);
    
    public void save(String key);

    public void reset(String key);
    
    public boolean isFlagged(String key);
    
    public boolean isRemoved(String key);

    public void setEnabled(boolean enabled);
    
    public Map<String, Map> getSnapshot();

    public Map<String, Map> getPendingSnapshot();

    public Map<String, Map> getDefaults();

    public Map<String,Object> getSection(String id);
}
