/*
 * Holds a transport id, passed to BaseEntry, with context data and an active flag that deactivate
 * can clear but nothing shown sets back to true.
 */
package DordeNor;

class ActiveContext extends BaseEntry implements ContextHandle {
   private boolean active;
   
   private ContextData context;
   
   public ActiveContext(int transportId, boolean active, ContextData context) {
      super(transportId);
      
      this.active = active;
      this.context = context;
   }
   
   @Override
   public boolean isActive() {
      return active;
   }
   
   @Override
   public void deactivate() {
      active = false;
   }

   @Override
   public ContextData getContext() {
      return context;
   }

}
