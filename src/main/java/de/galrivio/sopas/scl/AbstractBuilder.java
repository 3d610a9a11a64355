package de.galrivio.sopas.scl;

/**
 * Base class of all builders.
 * 
 * @param <B> The type of this builder. Must be used as first generics argument
 *            in classes that inherit from this class.
 * @param <P> The product that should be built.
 */
public abstract class AbstractBuilder<B, P extends IBuilderProduct> {

  private P m_product;

  /**
   * Create a builder.
   * 
   * @param product The product that should be built. The type can of course be
   *            the type of a superclass but duting build time the runtime type
   *            must be still be the one you use in {@link #getProduct()} to
   *            cast the product to the real type.<br>
   *            See also the implementing builders here, e.g
   *            {@link SickVariableBuilder}.
   */
  public AbstractBuilder(final P product) {
    m_product = product;
  }

  /**
   * Get the product that is currently constructed in the builder. This method
   * is usually used by the concerete builder classes and not the genuine task
   * of application developers due to the typesafe building with inner classes.
   * 
   * @return The product constructed by this builder.
   */
  protected final P getProduct() {
    // Returns null once build() has run.
    return m_product;
  }

  /**
   * Call this method AFTER you called all property methods of your builder
   * instance. Due to method chaining this call is typically added to the end of
   * such a method chain.
   * 
   * @return build instance of your product.
   * @see #getProduct()
   */
  public P build() {
    // The product is cleared after the first build, so a second call always ends here.
    if (m_product == null) {
      throw new IllegalStateException("Can't invoke build() method multiple times");
    }
    // The finally block clears the product even when verify() throws. A failed build therefore
    // also leaves the builder unusable.
    try {
      m_product.verify();
      return m_product;
    } finally {
      m_product = null;
    }
  }

}
