/*
 * Holds one settings record whose definition is multi-line text. The dashboard getters parse that
 * text, taking its first line as a name and its second line as a value list with colons turned
 * into commas.
 */
package com.telmezo.dashboard.domain;

public class GenericSettings {
    private String id;
    private String type;
    private String definition;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getDefinition() {
        return definition;
    }
    public void setDefinition(String definition) {
        this.definition = definition;
    }
    
    /**
     * Returns an empty string unless the trimmed definition spans at least two lines; for example
     * "Main\na:b" gives "Main".
     */
    public String getDashboard() {
        String dashName = "";
        
        if (definition != null && definition.length() > 0 && definition.trim().contains("\n")) {
            String[] parts = definition.trim().split("\n");
            dashName = parts[0];
        }
        
        return dashName;
    }
    
    public String getDashboardRL() {
        String dashRL = "";
        
        // Trimming first means the text cannot end in a newline, so the split always yields at
        // least two elements and parts[1] exists; "Main\na:b" gives "a,b".
        if (definition != null && definition.length() > 0 && definition.trim().contains("\n")) {
            String[] parts = definition.trim().split("\n");
            dashRL = parts[1].toString().replace(":", ",");
        }
        
        return dashRL;
    }
    
    
}
