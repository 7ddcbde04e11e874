public class IntRecord
{
  private int score;
  private int[] values;
  private int extra;

  /**
   * input needs at least seven ints: five values, then score, then extra. Null leaves values unset,
   * and serialize then returns null.
   */
  public IntRecord(int[] input)
  {
    if (input != null) {
      this.values = new int[5];
      this.values[0] = input[0];
      this.values[1] = input[1];
      this.values[2] = input[2];
      this.values[3] = input[3];
      this.values[4] = input[4];
      this.score = input[5];
      this.extra = input[6];
    }
  }

  /**
   * {1,2,3,4,5,9,0} gives "1,2,3,4,5,9,0".
   */
  public String serialize()
  {
    if (this.values != null) {
      String result = "";

      for (byte i = 0; i < this.values.length; i = (byte)(i + 1)) {
        result = result + this.values[i] + ",";
      }
      return result + this.score + "," + this.extra;
    }
    return null;
  }

  public int getScore() {
    return this.score;
  }

  /** year, month, day, hour, minute */
  public int[] getValues() {
    return this.values;
  }
}
