within Modelica;
package Mechanics
  package Rotational
    package Interfaces
      connector Flange_a
        Real phi;
        flow SI.Torque tau;
      end Flange_a;
      connector Flange_b = Flange_a;
    end Interfaces;
    import SI = Modelica.SIunits;
  end Rotational;
end Mechanics;
