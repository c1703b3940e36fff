/*
 * Maps an XML device description, read with the Simple XML framework, onto five string properties.
 * Each property is bound through a matching annotated getter and setter pair to one child element
 * of the first device element under the root.
 */
package dssl.client.restful;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * strict=false lets the document carry elements that no property maps, without failing the read.
 */
@Root(name="root", strict=false)
public class Camera {

    private String name;
    private String model;
    private String vendor;
    private String location;
    private String macAddress;

    /**
     * name is filled from the modelName element. Because required is true, a document without
     * modelName fails to deserialize.
     */
    @Element(name="modelName", required = true)
    @Path("device[1]")
    public String getName() {
        return name;
    }

    @Element(name="modelName", required = true)
    @Path("device[1]")
    public void setName(String name) {
        this.name = name;
    }

    @Element(name="modelNumber", required = true)
    @Path("device[1]")
    public String getModel() {
        return model;
    }

    @Element(name="modelNumber", required = true)
    @Path("device[1]")
    public void setModel(String model) {
        this.model = model;
    }

    @Element(name="manufacturer", required = true)
    @Path("device[1]")
    public String getVendor() {
        return vendor;
    }

    @Element(name="manufacturer", required = true)
    @Path("device[1]")
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * presentationURL is the only optional element, so location stays null when it is absent.
     */
    @Element(name="presentationURL", required = false)
    @Path("device[1]")
    public String getLocation() {
        return location;
    }

    @Element(name="presentationURL", required = false)
    @Path("device[1]")
    public void setLocation(String location) {
        this.location = location;
    }

    @Element(name="mac", required = true)
    @Path("device[1]")
    public String getMacAddress() {
        return macAddress;
    }

    @Element(name="mac", required = true)
    @Path("device[1]")
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

}
