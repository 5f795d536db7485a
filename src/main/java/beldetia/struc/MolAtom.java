package beldetia.struc;

/**
 * An atom at a location.
 */
public class MolAtom {

    private final DPoint3 location;

    public MolAtom(double x, double y, double z) {
        location = new DPoint3(x, y, z);
    }

    /**
     * @return a copy of the location
     */
    public DPoint3 getLocation() {
        return new DPoint3(location.x, location.y, location.z);
    }
}
