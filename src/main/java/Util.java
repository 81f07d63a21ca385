class Util {
  // The smallest power of two not below size, so that textures have power-of-two sides.
  static int potSize(int size){
    int pot = 1;
    while(pot < size) {
      pot *= 2;
    }
    return pot;
  }
}
