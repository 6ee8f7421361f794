/*
 * Typed key into native element data: a Param pairs a key string with a Java class. get() reads
 * the value for that key from a MapElement or a DataElement and converts it with one of the
 * shared, stateless Type singletons that createType chooses. Entity classes declare Params as
 * constants, such as LocationModel.id, and call get on an instance.
 */
package com.obrilio.nagrand.data;

public class Param<T> {
    private static final StringType STRINGTYPE = new StringType();
    private static final IntegerType INTEGERTYPE = new IntegerType();
    private static final LongType LONGTYPE = new LongType();
    private static final FloatType FLOATTYPE = new FloatType();
    private static final DoubleType DOUBLETYPE = new DoubleType();
    private static final BooleanType BOOLEANTYPE = new BooleanType();
    private static final MapElementType MAPELEMENTTYPE = new MapElementType();

    /**
     * Classes are checked in order with isAssignableFrom, so MapElement subclasses also map to
     * MAPELEMENTTYPE, and any class outside the seven listed yields null. Each cast pairs a
     * singleton with the class it was tested against.
     */
    private static <T extends Object> Type<T> createType(Class<T> cls) {
        return String.class.isAssignableFrom(cls) ? (Type<T>) STRINGTYPE
                : Integer.class.isAssignableFrom(cls) ? (Type<T>) INTEGERTYPE
                : Long.class.isAssignableFrom(cls) ? (Type<T>) LONGTYPE
                : Float.class.isAssignableFrom(cls) ? (Type<T>) FLOATTYPE
                : Double.class.isAssignableFrom(cls) ? (Type<T>) DOUBLETYPE
                : Boolean.class.isAssignableFrom(cls) ? (Type<T>) BOOLEANTYPE
                : MapElement.class.isAssignableFrom(cls) ? (Type<T>) MAPELEMENTTYPE
                : null;
    }

    private String key;
    private Class<T> valueClass;

    public Param(String key, Class<T> valueClass) {
        this.key = key;
        this.valueClass = valueClass;
    }

    public T get(MapElement mapElement) {
        // createType is re-run on every call. For example, a Param<Long> on key id picks LONGTYPE,
        // reads getLong() and autoboxes the result to Long.
        return createType(valueClass).getValue(mapElement.getElement(key));
    }

    public T get(DataElement dataElement) {
        // Reads the key through DataElement's native lookup and wraps the returned address in a
        // non-owning Element before converting it.
        return createType(valueClass).getValue(new Element(DataElement.nGetElement(DataElement.getPtrAddress(dataElement), key), false));
    }

    static abstract class Type<T> {
        public abstract T getValue(Element element);
    }

    private static class StringType extends Type<String> {
        @Override
        public String getValue(Element element) {
            return element.getString();
        }
    }

    private static class IntegerType extends Type<Integer> {
        @Override
        public Integer getValue(Element element) {
            return element.getInt();
        }
    }

    private static class LongType extends Type<Long> {
        @Override
        public Long getValue(Element element) {
            return element.getLong();
        }
    }

    private static class FloatType extends Type<Float> {
        @Override
        public Float getValue(Element element) {
            return element.getFloat();
        }
    }

    private static class DoubleType extends Type<Double> {
        @Override
        public Double getValue(Element element) {
            return element.getDouble();
        }
    }

    private static class BooleanType extends Type<Boolean> {
        @Override
        public Boolean getValue(Element element) {
            return element.getBoolean();
        }
    }

    private static class MapElementType extends ElementType<MapElement> {
        @Override
        public MapElement getValue(Element element) {
            // Instead of reading a scalar, wraps the same native address again as a non-owning
            // MapElement.
            return new MapElement(Element.getPtrAddress(element), false);
        }
    }

    /**
     * Intermediate base that bounds T to Element subclasses; MapElementType is its only subclass
     * here.
     */
    private static abstract class ElementType<T extends Element> extends Type<T> {
        @Override
        public abstract T getValue(Element element);
    }

}
