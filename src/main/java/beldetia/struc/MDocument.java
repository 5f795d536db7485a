package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects drawn in the editor, bottom first.
 */
public class MDocument {

    private final List<MObject> objects = new ArrayList<>();

    public void addObject(MObject obj) {
        objects.add(obj);
    }

    /**
     * @return the live list of objects
     */
    public List<MObject> getObjects() {
        return objects;
    }
}
